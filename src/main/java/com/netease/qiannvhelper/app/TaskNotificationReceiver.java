/*
 * Shows task reminders from a chained alarm. scheduleAlarm asks TaskFaceUtils for the next valid
 * reminder and sets one wake-up alarm for its time, or cancels the alarm when there is none. When
 * the alarm fires, onReceive notifies for every task at that time and then schedules the next one.
 * Each notification carries content that NotificationReceiver turns into opening the "task" tab.
 */
package com.netease.qiannvhelper.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.mylibrary.net.Logger;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.RemindBean;
import com.netease.qiannvhelper.util.TaskFaceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TaskNotificationReceiver extends BroadcastReceiver {


    private static int requestCode = 1025;

    public static void cancelAlarm(Context context) {
        Intent intent = new Intent("com.netease.qiannvhelper.app.TaskNotificationReceiver");
        // Action, request code 0 and flags match scheduleAlarm, so this yields the same pending
        // intent and cancel removes it; extras do not affect the match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    public static void scheduleAlarm(Context context,ArrayList tasks) {
        RemindBean remindBean = TaskFaceUtils.findValidTask(context,tasks);
        if (remindBean != null) {
            Logger.log("注册提醒："+remindBean.toString());
            Intent intent = new Intent("com.netease.qiannvhelper.app.TaskNotificationReceiver");
            intent.putExtra("key_remind",remindBean);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // With the same pending intent, each call replaces the previous alarm, so only one
            // reminder is ever scheduled.
            alarmManager.set(AlarmManager.RTC_WAKEUP, remindBean.reminderTime, pendingIntent);
        }else{
            cancelAlarm(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ArrayList tasks = TaskFaceUtils.loadTasks(context);
        if (intent.hasExtra("key_remind")) {
            RemindBean remindBean = intent.getParcelableExtra("key_remind");
            if (remindBean != null){
                // Several tasks can share the fired time, and each one gets its own notification.
                ArrayList<RemindBean> reminds = TaskFaceUtils.filterTasksByTime(tasks,remindBean.reminderTime);
                SimpleDateFormat formatter = new SimpleDateFormat("M-d H:m");
                for (RemindBean remind : reminds) {
                    Logger.log("弹出一个提醒："+remindBean.toString());

                    Intent notificationIntent = new Intent("com.netease.tongren.action.NOTIFICATION");
                    // Uses type "activity" with name "task", which NotificationReceiver maps to
                    // TabHostActivity opened on the "task" tab.
                    String content = "{\"type\":\"activity\",\"des\":\"\",\"name\":\"task\",\"remarks\":\"\"}";
                    notificationIntent.putExtra("key_content",content);
                    // The pattern has no zero padding, so minute 5 shows as "5" rather than "05".
                    String des = context.getString(R.string.task_is_started_in, formatter.format(new Date(remind.startTime)));
                    NeteasePushMessageReceiver.showNotification(context,remind.title,des,notificationIntent);
                }
            }
        }

        // Rescheduling on every firing keeps the chain going. When no valid task remains, the
        // alarm is cancelled.
        scheduleAlarm(context,tasks);
    }
}
