/*
 * Holds a task parsed from JSON together with its list of RemindBean entries, and writes itself
 * back to JSON with the same keys. The JSON constructor walks remind_list, builds one RemindBean
 * per element through RemindBean's JSON constructor, and then stores a size derived from that
 * list.
 */
package com.netease.qiannvhelper.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

public class TaskBean {
    public String sid;

    public String type;

    public String title;

    public int pTime;

    public String description;//日程描述

    public ArrayList<RemindBean> remindList; //提醒列表

    public int size;

    public TaskBean(JSONObject jsonObject) throws JSONException {
        this.sid = jsonObject.getString("sid");
        this.type=jsonObject.getString("type");
        this.title = jsonObject.getString("title");
        this.pTime = jsonObject.getInt("ptime");
        this.description = jsonObject.getString("description");
        // A missing remind_list key throws JSONException; an empty array yields an empty list.
        JSONArray reminds = jsonObject.getJSONArray("remind_list");
        remindList = new ArrayList<RemindBean>();
        for (int i = 0; i < reminds.length(); i++) {
            remindList.add(new RemindBean(reminds.getJSONObject(i)));
        }
        // One more than the reminder count: 2 reminders give size 3, and an empty list gives 1. It
        // is set only here, so it does not follow later changes to remindList.
        size = remindList.size() + 1;
    }

    public TaskBean() {
        
    }


    /**
     * Expects remindList to be non-null; size is not written out, and the JSON constructor
     * recomputes it on the way back.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("sid", sid);
        jsonObject.put("type", type);
        jsonObject.put("title", title);
        jsonObject.put("ptime", pTime);
        jsonObject.put("description", description);
        JSONArray jsonArray = new JSONArray();
        for (RemindBean remindBean : remindList) {
            jsonArray.put(remindBean.toJsonObject());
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
