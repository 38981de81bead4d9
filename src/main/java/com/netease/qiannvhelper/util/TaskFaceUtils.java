/*
 * Static helpers for the reminder feature and profile faces. loadTasks turns the internal file
 * task.txt, a JSON array, into TaskBean objects. findValidTask and filterTasksByTime then walk
 * each task's remindList to pick reminders: the first returns the single nearest enabled one in
 * the future, the second every enabled one at an exact time. buildSignature hashes an account and
 * player id, and getFaceResId maps a profession string and sex to a drawable id. The methods keep
 * no state between calls.
 */
package com.netease.qiannvhelper.util;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.RemindBean;
import com.netease.qiannvhelper.bean.TaskBean;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * 任务与职业头像工具类
 */
public class TaskFaceUtils {


    /**
     *  构建签名
     */
    public static String buildSignature(String account, String playerId) {
        // Joins account, player id and a fixed key with "&" in that order, then returns the MD5 in
        // upper case. Changing the order or the case changes the signature.
        String raw = account + "&" + playerId + "&" + "YOUR_SIGN_SALT";
        return NetUtils.md5(raw).toUpperCase();
    }

    /**
     * 从本地文件加载任务
     */
    public static ArrayList<TaskBean> loadTasks(Context context) {
        // Items parsed before a failure stay in this list, so a broken file can yield a partial
        // result rather than an empty one.
        ArrayList<TaskBean> taskBeens = new ArrayList<TaskBean>();
        try {
            String data = NetUtils.readInternalFile(context, "task.txt");
            // Null or empty data skips parsing and returns an empty list.
            if (!TextUtils.isEmpty(data)) {
                JSONArray jsonArray = new JSONArray(data);
                for (int i = 0; i < jsonArray.length(); i++) {
                    TaskBean taskBean = new TaskBean(jsonArray.getJSONObject(i));
                    taskBeens.add(taskBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from reading or parsing deletes the file, so the next load starts from
            // nothing instead of failing the same way again.
            context.deleteFile("task.txt");
        }
        return taskBeens;
    }

    /**
     * 获取最近一个将要触发的提醒
     */
    public static RemindBean findValidTask(Context context, ArrayList<TaskBean> tasks) {
        RemindBean runTask = null;
        // Passing null makes the method read the list from task.txt itself; loadTasks never
        // returns null.
        if (tasks == null)
            tasks = loadTasks(context);

        if (tasks != null) {
            long now = System.currentTimeMillis();
            for (TaskBean t : tasks) {
                for (RemindBean r : t.remindList) {
                    // The strict < keeps the first reminder found when two share the earliest
                    // time. Example: enabled reminders at now+5 min and now+2 min give the +2 min
                    // one. If nothing qualifies, the method returns null.
                    if (r.whetherToRemind &&    //设置了开启提醒
                            r.reminderTime > now &&  //触发时间是在将来
                            (runTask == null || r.reminderTime < runTask.reminderTime)  //给runTask赋初值或根据时间找出最近的一个
                            ) {
                        runTask = r;
                    }
                }
            }
        }
        return runTask;
    }

    /**
     * 根据时间筛选出命中的 任务数组
     */
    public static ArrayList<RemindBean> filterTasksByTime(ArrayList<TaskBean> tasksList, long time ) {
        ArrayList<RemindBean> filteredTaskList = new ArrayList<RemindBean>();
        //遍历
        if(tasksList != null){
            for(TaskBean taskBean: tasksList){
                for(RemindBean remindBean : taskBean.remindList){
                    // A match needs the exact millisecond value, so a reminder 1 ms off is left
                    // out. Several reminders at the same time are all returned, in task order.
                    if(remindBean.whetherToRemind && remindBean.reminderTime == time){
                        filteredTaskList.add(remindBean);
                    }
                }
            }
        }
        return filteredTaskList;
    }

    /**
     * 根据职业和性别返回对应头像
     */
    public static int getFaceResId(String s, String sex) {
        // The profession string must not be null, since endsWith is called on it directly.
        // Suffixes are tried in the order below and the first match wins; no match leaves
        // face_unknow.
        int faceResId = R.drawable.face_unknow;
        if (s.endsWith("\u5f02\u4eba")) {
            // Only an exact match with the literal picks the man face; any other sex, null
            // included, gets the women face.
            faceResId = "\u7537".equals(sex) ? R.drawable.face_man_yi_ren : R.drawable.face_women_yi_ren;
        } else if (s.endsWith("\u533b\u5e08")) {
            faceResId = "\u7537".equals(sex) ? R.drawable.face_man_yi_shi : R.drawable.face_women_yi_shi;
        } else if (s.endsWith("\u5043\u5e08")) {
            faceResId = "\u7537".equals(sex) ? R.drawable.face_man_yan_shi : R.drawable.face_women_yan_shi;
        } else if (s.endsWith("\u4fa0\u5ba2")) {
            faceResId = "\u7537".equals(sex) ? R.drawable.face_man_xia_ke : R.drawable.face_women_xia_ke;
        } else if (s.endsWith("\u5c04\u624b")) {
            faceResId = "\u7537".equals(sex) ? R.drawable.face_man_she_shou : R.drawable.face_women_she_shou;
        } else if (s.endsWith("\u753b\u9b42")) {
            faceResId = "\u7537".equals(sex) ? R.drawable.face_man_hua_hun : R.drawable.face_women_hua_hun;
        } else if (s.endsWith("\u5200\u5ba2")) {
            faceResId = "\u7537".equals(sex) ? R.drawable.face_man_dao_ke : R.drawable.face_women_dao_ke;
        } else if (s.endsWith("\u9b45\u8005")) {
            faceResId = "\u7537".equals(sex) ? R.drawable.face_man_mei_zhe : R.drawable.face_women_mei_zhe;
        } else if (s.endsWith("\u7532\u58eb")) {
            faceResId = "\u7537".equals(sex) ? R.drawable.face_man_jia_shi : R.drawable.face_women_jia_shi;
        } else if (s.endsWith("\u65b9\u58eb")) {
            faceResId = "\u7537".equals(sex) ? R.drawable.face_man_fang_shi : R.drawable.face_women_fang_shi;
        }
        return faceResId;
    }
}
