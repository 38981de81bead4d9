/*
 * Fetches a player's timed tasks for a TaskListFragment and turns each task's time list into
 * sorted reminder entries. onPreExecute signs the request and registers the task as the fragment's
 * loadTask. handleTaskList skips all parsing when the response equals the cached raw_task.txt.
 * Otherwise it caches the response, builds TaskBean objects through parseTimes or
 * parseTimesWithFallback, and passes them to onTasksUpdated. While the task is still current, the
 * refresh layout is always finished and any message is shown as a toast.
 */
package com.netease.qiannvhelper.fetch;

import android.content.Context;
import android.widget.Toast;

import com.netease.login.LoginManager;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.RemindBean;
import com.netease.qiannvhelper.bean.TaskBean;
import com.netease.qiannvhelper.feed.TaskListFragment;
import com.netease.qiannvhelper.util.TaskFaceUtils;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskListTask extends HttpRequestTask {
    private SoftReference<TaskListFragment> fragmentRef;
    /**
     * account is sent exactly as given, while the key signature is built from the logged-in
     * account together with playerId.
     */
    private String playerId, account;

    public TaskListTask(TaskListFragment fragment, String account, String playerId) {
        super();
        fragmentRef = new SoftReference<>(fragment);
        this.playerId = playerId;
        this.account = account;
    }

    @Override
    protected void onPostExecute(Object data) {
        handleTaskList((String) data);
    }

    protected void handleTaskList(String data) {
        super.onPostExecute(data);
        TaskListFragment target = fragmentRef.get();
        if (target == null || target.loadTask != this) {
            return;
        }
        target.loadTask = null;
        String msg = null;
        Logger.log(data);
        // A response identical to the cached copy leaves the list and the cache untouched. A null
        // response, or a cache file that cannot be read, never counts as unchanged.
        if (isRawTaskUnchanged(target.getContext(), data)) {
            //If data is same as last json , do nothing.
        } else if (data == null) {
            msg = target.getString(R.string.library_hint_no_network);
        } else {
            try {
                JSONObject json = new JSONObject(data);
                int code = json.getInt("code");
                switch (code) {
                    // Code 0 sets the "no task" toast and then also runs the code-1 path, so the
                    // result is still cached and handed to onTasksUpdated.
                    case 0:
                        msg = target.getString(R.string.task_no_task);
                        // falls through
                    case 1:
                        //cache raw json data
                        NetUtils.writeInternalFile(target.getContext(), "raw_task.txt", data);
                        String message = json.getString("msg");

                        ArrayList<TaskBean> taskList = new ArrayList<TaskBean>();
                        if (json.has("data")) {
                            JSONArray taskArray = json.getJSONArray("data");
                            int i, len = taskArray.length();
                            // The week start's year is the default for entries that carry no year
                            // of their own, and the following year is the alternative tried by
                            // parseTimesWithFallback.
                            Calendar weekStart = weekStart();
                            long weekStartTime = weekStart.getTimeInMillis();
                            String beginYear = String.valueOf(weekStart.get(Calendar.YEAR));
                            String endYear = String.valueOf(1 + weekStart.get(Calendar.YEAR));
                            // Each tlist entry holds month, day, hour and minute in M-d H:m form.
                            // The parse methods prefix a year and a dash so it matches this
                            // pattern.
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-d H:m");
                            for (i = 0; i < len; i++) {
                                JSONObject raw = taskArray.getJSONObject(i);
                                String sid = raw.getString("sid");
                                String type = raw.getString("type");
                                String tlist = raw.getString("tlist");
                                int ptime = raw.getInt("ptime");
                                String title = raw.getString("title");
                                String des = raw.getString("des");

                                TaskBean task = new TaskBean();
                                task.sid = sid;
                                task.type = type;
                                task.title = title;
                                task.description = des;
                                task.pTime = ptime;

                                // A task with its own year uses that year for every time.
                                // Otherwise each time chooses between this year and next year.
                                if (raw.has("year")) {
                                    task.remindList = parseTimes(title, tlist, ptime, formatter, raw.getString("year"));
                                } else {
                                    task.remindList = parseTimesWithFallback(title, tlist, ptime, formatter, beginYear, endYear, weekStartTime);
                                }
                                // size is one more than the number of reminder times.
                                task.size = task.remindList.size() + 1;

                                if (task.remindList != null && task.remindList.size() > 1) //sort times
                                {
                                    Collections.sort(task.remindList, new TaskTimeComparator());
                                }

                                // Tasks whose time list produced no reminders are left out of the
                                // list.
                                if (task.remindList.size() > 0) {
                                    taskList.add(task);
                                }
                            }
                        }


                        target.onTasksUpdated(message, taskList);
                        break;
                    default:
                        msg = json.getString("msg");
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg = target.getString(R.string.library_hint_no_network);
            }
        }
        if (target.refreshLayout != null) {
            target.refreshLayout.finishRefresh();
        }
        if (msg != null && target.isAdded()) {
            Toast.makeText(target.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "fetchtasks");
        params.put("account", account);
        params.put("player_id", playerId);

        String signature = TaskFaceUtils.buildSignature(LoginManager.getInstance().getInitAccount(), playerId);
        params.put("key", signature);
        url = NetUtils.buildUrlFromMap("http://apps.example/qn_app/api.php", params);
        TaskListFragment targetFragment = fragmentRef.get();
        targetFragment.loadTask = this;
    }

    /**
     * Splits tlist on ";" and builds one RemindBean per entry. A non-negative ptime is a lead in
     * minutes: ptime 15 puts the reminder 900000 ms before the start. A negative ptime puts the
     * reminder ten hours (36000000 ms) after the start. A malformed entry throws ParseException,
     * which the caller's catch turns into the network-failure toast.
     */
    private ArrayList<RemindBean> parseTimes(String title, String tlist, int ptime, SimpleDateFormat formatter, String year) throws ParseException {
        ArrayList<RemindBean> timeList = new ArrayList<RemindBean>();
        String[] times = tlist.split(";");
        for (String time : times) {
            RemindBean sTaskTime = new RemindBean();
            sTaskTime.title = title;
            String shijianStr = year + "-" + time;
            sTaskTime.startTime = formatter.parse(shijianStr).getTime();

            if (ptime < 0) {
                sTaskTime.reminderTime = (sTaskTime.startTime + 10 * 3600 * 1000);
            } else {
                sTaskTime.reminderTime = (sTaskTime.startTime - ptime * 60 * 1000);
            }
            timeList.add(sTaskTime);
        }
        return timeList;
    }

    /**
     * Works like parseTimes, but for entries without a year: each time is first read in the week
     * start's year and moved to the next year if needed.
     */
    private ArrayList<RemindBean> parseTimesWithFallback(
            String title, String tlist, int ptime, SimpleDateFormat formatter,
            String beginYear, String endYear, long weekStartTime) throws ParseException {
        ArrayList<RemindBean> timeList = new ArrayList<>();
        String[] times = tlist.split(";");
        for (String time : times) {
            RemindBean sTaskTime = new RemindBean();
            sTaskTime.title = title;
            String shijianStr = beginYear + "-" + time;
            sTaskTime.startTime = formatter.parse(shijianStr).getTime();
            // Positive values mean the parsed time lies before this week's start. For a week
            // starting in late December and an entry in early January, the gap is about 350 days,
            // which exceeds the 100-day limit, so the entry is reparsed with endYear.
            long beforeWeekStart = weekStartTime - sTaskTime.startTime;
            // More than 100 days in the past: the time belongs to next year
            if (beforeWeekStart > 100L * 24 * 3600 * 1000) {
                shijianStr = endYear + "-" + time;
                sTaskTime.startTime = formatter.parse(shijianStr).getTime();
            }

            if (ptime < 0) {
                sTaskTime.reminderTime = (sTaskTime.startTime + 10 * 3600 * 1000);
            } else {
                sTaskTime.reminderTime = (sTaskTime.startTime - ptime * 60 * 1000);
            }
            timeList.add(sTaskTime);
        }
        return timeList;
    }

    /**
     * Moves the current time back by DAY_OF_WEEK minus one whole days, keeping the time of day; on
     * a Wednesday (day 4) it moves back three days.
     */
    private Calendar weekStart() {
        Calendar now = Calendar.getInstance();
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);// 周天是第一天，周六是第七天
        long delta = dayOfWeek - 1;
        long ntime = now.getTimeInMillis() - delta * 24 * 3600 * 1000;// 本周第一天
        now.setTimeInMillis(ntime);
        return now;
    }

    /**
     * Returns true only when the cached file reads successfully and equals the new response; a
     * read failure counts as changed.
     */
    private boolean isRawTaskUnchanged(Context context, String json) {
        boolean ret = false;
        try {
            String rawJson = NetUtils.readInternalFile(context, "raw_task.txt");
            ret = rawJson.equals(json);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
