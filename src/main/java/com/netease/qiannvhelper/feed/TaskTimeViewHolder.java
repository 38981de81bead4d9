/*
 * Holds the date text, time text and clock icon of one reminder row. They are looked up once from
 * item_task_time so that TaskListAdapter can refill them on each bind.
 */
package com.netease.qiannvhelper.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.qiannvhelper.R;

class TaskTimeViewHolder extends RecyclerView.ViewHolder {

    final TaskListFragment fragment;
    public TextView dateText;
    public TextView timeText;
    public ImageView clockIcon;

    public TaskTimeViewHolder(TaskListFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        dateText = (TextView) itemView.findViewById(R.id.text_view_date);
        timeText = (TextView) itemView.findViewById(R.id.text_view_time);
        clockIcon = (ImageView) itemView.findViewById(R.id.image_view_clock);
    }
}
