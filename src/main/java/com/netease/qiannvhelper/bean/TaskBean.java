package com.netease.qiannvhelper.bean;

import java.util.ArrayList;

import lib.json.JsonArrayWrapper;
import lib.json.JsonBuilder;
import lib.json.JsonException;

/**
 * Holds a schedule entry and its reminders; size is derived and is never written to JSON.
 */
public class TaskBean {
    public String sid;

    public String type;

    public String title;

    public int pTime;

    public String description;//日程描述

    public ArrayList<RemindBean> remindList; //提醒列表

    public int size;

    /**
     * Every key, including remind_list, is read from the object; each reminder entry must parse as
     * a RemindBean.
     */
    public TaskBean(JsonBuilder jsonObject) throws JsonException {
        this.sid = jsonObject.getString("sid");
        this.type=jsonObject.getString("type");
        this.title = jsonObject.getString("title");
        this.pTime = jsonObject.getInt("ptime");
        this.description = jsonObject.getString("description");
        JsonArrayWrapper reminds = jsonObject.getJsonArray("remind_list");
        remindList = new ArrayList<RemindBean>();
        for (int i = 0; i < reminds.length(); i++) {
            remindList.add(new RemindBean(reminds.getJsonObject(i)));
        }
        // One more than the reminder count; for example, three reminders give a size of 4.
        size = remindList.size() + 1;
    }

    /**
     * Leaves remindList null and size 0, so remindList must be assigned before calling
     * toJsonObject.
     */
    public TaskBean() {
        
    }


    /**
     * Writes the same keys the JSON constructor reads, so output can be parsed back; size is left
     * out.
     */
    public JsonBuilder toJsonObject() {
        JsonBuilder jsonObject = new JsonBuilder();
        jsonObject.put("sid", (Object) sid);
        jsonObject.put("type", (Object) type);
        jsonObject.put("title", (Object) title);
        jsonObject.putValue("ptime", pTime);
        jsonObject.put("description", (Object) description);
        JsonArrayWrapper jsonArray = new JsonArrayWrapper();
        for (RemindBean remindBean : remindList) {
            jsonArray.add(remindBean.toJsonObject());
        }
        jsonObject.put("remind_list", jsonArray);
        return jsonObject;
    }

    @Override
    public String toString() {
        return "TaskBean{" +
                "description='" + description + '\'' +
                ", sid='" + sid + '\'' +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", pTime='" + pTime + '\'' +
                ", remindList=" + remindList +
                ", size=" + size +
                '}';
    }
}
