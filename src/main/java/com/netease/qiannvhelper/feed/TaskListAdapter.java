/*
 * Flattens the fragment's TaskBean list into RecyclerView rows, reading fragment.tasks on every
 * call instead of keeping a copy. Each task takes task.size rows: a title row first, then one row
 * per reminder from remindList. Reminder rows show a date and a time, and their colour depends on
 * whether the reminder falls before today, during today or later. The day bounds are fixed when
 * the adapter is built. Clicks go to TaskDescriptionClickListener and TaskAlarmClickListener.
 */
package com.netease.qiannvhelper.feed;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.RemindBean;
import com.netease.qiannvhelper.bean.TaskBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class TaskListAdapter extends RecyclerView.Adapter {

    final TaskListFragment fragment;

    /**
     * The single space between the date and time parts is what onBindViewHolder splits on.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private long dayStart;
    private long dayEnd;
    private int passedColor;
    private int upcomingColor;
    private int defaultColor;

    public TaskListAdapter(TaskListFragment fragment) {
        super();
        this.fragment = fragment;

        // Gives midnight at the start of today in the default time zone, and dayEnd adds one day
        // in milliseconds. For example, at 15:30 the range runs from today 00:00 to tomorrow
        // 00:00.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        dayStart = calendar.getTimeInMillis();
        dayEnd = dayStart + 86400000;

        passedColor = Color.parseColor("#E0E0E0");
        upcomingColor = Color.parseColor("#FFF3C4");
        defaultColor = Color.WHITE;
    }

    /**
     * Sums task.size over all tasks; for example, sizes 3 and 2 give 5 rows.
     */
    private int countItems() {
        int count = 0;
        for (TaskBean task : (ArrayList<TaskBean>) fragment.tasks) {
            count += task.size;
        }
        return count;
    }

    /**
     * Subtracts each task's size until the position falls inside a task. Offset 0 within a task is
     * the task itself, and offset k is remindList.get(k - 1). For example, with sizes 3 and 2,
     * position 4 becomes 4 - 3 = 1 in the second task, which is its first reminder. Past the end
     * it returns null.
     */
    private Object getItem(int position) {
        for (TaskBean task : (ArrayList<TaskBean>) fragment.tasks) {
            if (position < task.size) {
                if (position == 0) {
                    //The first item is a TaskBean, and the other is RemindBean
                    return task;
                }
                return task.remindList.get(position - 1);
            }
            position -= task.size;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // As a side effect it toggles the empty-list prompt, so noTaskText must be bound before
        // the RecyclerView asks for a count.
        if (fragment.tasks == null || fragment.tasks.size() == 0) {
            fragment.noTaskText.setVisibility(View.VISIBLE);
            return 0;
        }
        fragment.noTaskText.setVisibility(View.INVISIBLE);
        return countItems();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same walk as getItem: 0 for title rows and 1 for reminder rows, which picks the
        // layout in onCreateViewHolder. Positions past the end give 0.
        for (TaskBean task : (ArrayList<TaskBean>) fragment.tasks) {
            if (position < task.size) {
                //The first item is a TaskBean, and the other is RemindBean.
                return position == 0 ? 0 : 1;
            }
            position -= task.size;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return viewType == 0 ? new TaskTitleViewHolder(fragment, inflater.inflate(R.layout.item_task_title, parent, false))
                : new TaskTimeViewHolder(fragment, inflater.inflate(R.layout.item_task_time, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object data = getItem(position);
        if (data == null) {
            return;
        }
        if (data instanceof TaskBean) {
            TaskBean taskBeanItem = (TaskBean) data;
            TaskTitleViewHolder viewHolder = (TaskTitleViewHolder) holder;
            viewHolder.titleText.setText(taskBeanItem.title);

            if (TextUtils.isEmpty(taskBeanItem.description)) {
                viewHolder.descButton.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.descButton.setVisibility(View.VISIBLE);
                viewHolder.descButton.setOnClickListener(new TaskDescriptionClickListener(this, taskBeanItem));
            }
        } else {
            RemindBean reminder = (RemindBean) data;
            TaskTimeViewHolder viewHolder = (TaskTimeViewHolder) holder;

            // Splits the formatted time into its MM-dd part for dateText and its HH:mm part for
            // timeText.
            String[] timeInfoText = dateFormat.format(new Date(reminder.startTime)).split(" ");
            viewHolder.dateText.setText(timeInfoText[0]);
            viewHolder.timeText.setText(timeInfoText[1]);

            // setOnClickListener makes the icon clickable, so each branch below sets clickable
            // afterwards, and past reminders turn it back off.
            viewHolder.clockIcon.setOnClickListener(new TaskAlarmClickListener(this, reminder, position));
            // A reminder before today's midnight is passed: grey-out colour, no clicks and always
            // the off icon. One within today gets upcomingColor and one on a later day gets
            // defaultColor; both show an icon based on whetherToRemind.
            if (reminder.startTime < dayStart) {
                viewHolder.itemView.setBackgroundColor(passedColor);
                viewHolder.clockIcon.setClickable(false);
                viewHolder.clockIcon.setImageResource(R.drawable.ic_clock_off);
            } else if (reminder.startTime < dayEnd) {
                viewHolder.itemView.setBackgroundColor(upcomingColor);
                viewHolder.clockIcon.setClickable(true);
                viewHolder.clockIcon.setImageResource(reminder.whetherToRemind ? R.drawable.ic_clock_on : R.drawable.ic_clock_off);
            } else {
                viewHolder.itemView.setBackgroundColor(defaultColor);
                viewHolder.clockIcon.setClickable(true);
                viewHolder.clockIcon.setImageResource(reminder.whetherToRemind ? R.drawable.ic_clock_on : R.drawable.ic_clock_off);
            }

        }
    }
}
