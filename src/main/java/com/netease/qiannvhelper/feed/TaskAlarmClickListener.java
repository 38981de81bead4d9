/*
 * Flips one reminder's alarm flag when its clock icon is clicked. It then redraws that row, saves
 * the fragment's whole task list and reschedules alarms from it.
 */
package com.netease.qiannvhelper.feed;

import android.view.View;

import com.netease.qiannvhelper.app.TaskNotificationReceiver;
import com.netease.qiannvhelper.bean.RemindBean;

class TaskAlarmClickListener implements View.OnClickListener {

    final TaskListAdapter adapter;
    final RemindBean remind;
    final int position;

    TaskAlarmClickListener(TaskListAdapter adapter, RemindBean remind, int position) {
        this.adapter = adapter;
        this.remind = remind;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The reminder object comes from fragment.tasks through getItem, so this change is what
        // saveTasks writes and what scheduleAlarm reads.
        remind.whetherToRemind = !remind.whetherToRemind;
        adapter.fragment.taskAdapter.notifyItemChanged(position);
        adapter.fragment.saveTasks(adapter.fragment.tasks);
        TaskNotificationReceiver.scheduleAlarm(adapter.fragment.getContext(), adapter.fragment.tasks);
    }
}
