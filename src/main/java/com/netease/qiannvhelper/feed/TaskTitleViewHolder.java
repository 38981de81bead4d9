/*
 * Holds the title text and description button of a task's title row. They are looked up once from
 * item_task_title so that TaskListAdapter can rebind them as rows are recycled.
 */
package com.netease.qiannvhelper.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.netease.qiannvhelper.R;

class TaskTitleViewHolder extends RecyclerView.ViewHolder {

    final TaskListFragment fragment;
    public ImageButton descButton;
    public TextView titleText;

    public TaskTitleViewHolder(TaskListFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        titleText = (TextView) itemView.findViewById(R.id.text_title);
        descButton = (ImageButton) itemView.findViewById(R.id.button_show_des);
    }
}
