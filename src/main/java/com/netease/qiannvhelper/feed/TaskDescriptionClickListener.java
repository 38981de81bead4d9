/*
 * When a title row's description button is clicked, opens a MessageDialog showing that task's
 * description. It uses the fragment's child fragment manager and the tag "task_description".
 */
package com.netease.qiannvhelper.feed;

import android.view.View;

import com.netease.mylibrary.dialog.MessageDialog;
import com.netease.qiannvhelper.bean.TaskBean;

class TaskDescriptionClickListener implements View.OnClickListener {

    final TaskListAdapter adapter;
    final TaskBean task;


    TaskDescriptionClickListener(TaskListAdapter adapter, TaskBean task) {
        this.adapter = adapter;
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        MessageDialog.newInstance(task.description).show(adapter.fragment.getChildFragmentManager(), "task_description");
    }
}
