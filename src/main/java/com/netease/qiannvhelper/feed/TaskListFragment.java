/*
 * Shows the task list with its reminder times. The list lives in tasks, is saved as JSON to the
 * internal file "task.txt", and drives the notification alarms. The list is read from storage on
 * the first view creation. Pull-to-refresh, or onStart's staleness check, starts a TaskListTask.
 * onTasksUpdated carries reminders the user switched off over to a new list before it replaces,
 * saves and reschedules. onStart also shows a login or bind prompt when either is missing, and a
 * maintenance banner when a URL is stored.
 */
package com.netease.qiannvhelper.feed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.login.LoginManager;
import com.netease.mobidroid.DATracker;
import com.netease.mylibrary.WebViewActivity;
import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.net.NetUtils;
import com.netease.mylibrary.view.OnRefreshLoadMoreListener;
import com.netease.mylibrary.view.RefreshLayout;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.TabHostActivity;
import com.netease.qiannvhelper.app.TaskNotificationReceiver;
import com.netease.qiannvhelper.bean.RemindBean;
import com.netease.qiannvhelper.bean.TaskBean;
import com.netease.qiannvhelper.fetch.TaskListTask;
import com.netease.qiannvhelper.prefs.PreferenceHelper;
import com.netease.qiannvhelper.util.TaskFaceUtils;

import java.util.ArrayList;

public class TaskListFragment extends Fragment implements View.OnClickListener, OnRefreshLoadMoreListener {

    public RefreshLayout refreshLayout;
    public TaskListAdapter taskAdapter;
    public FrameLayout maintenanceLayout;
    public TaskListTask loadTask;

    /**
     * Raw list of TaskBean that the adapter and click listeners read and change. It outlives the
     * view and is nulled only in onDestroy.
     */
    ArrayList tasks;
    private LinearLayout noBindLayout;
    private Button loginButton;
    private Button bindPlayerButton;
    TextView noTaskText;

    /**
     * Start time in milliseconds of the last automatic refresh. A value of 0 makes the first
     * onStart with an account and a player refresh.
     */
    private long lastRefreshTime = 0;
    private String lastUserId = null;

    /**
     * Returns early once onDestroyView has nulled the views. The banner shows only when a
     * maintenance URL is stored, and the refresh layout's bottom padding then switches from 0 to
     * task_padding_bottom.
     */
    public void updateMaintenanceBanner() {
        if (maintenanceLayout == null) {
            return;
        }
        if (TextUtils.isEmpty(PreferenceHelper.getMaintenanceUrl(getContext()))) {
            maintenanceLayout.setVisibility(View.INVISIBLE);
            refreshLayout.setPadding(refreshLayout.getPaddingLeft(), refreshLayout.getPaddingTop(),
                    refreshLayout.getPaddingRight(), 0);
        } else {
            maintenanceLayout.setVisibility(View.VISIBLE);
            refreshLayout.setPadding(refreshLayout.getPaddingLeft(), refreshLayout.getPaddingTop(),
                    refreshLayout.getPaddingRight(),
                    getResources().getDimensionPixelSize(R.dimen.task_padding_bottom));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_task, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);

        noTaskText = (TextView) view.findViewById(R.id.text_prompt_for_no_task);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        taskAdapter = new TaskListAdapter(this);
        recyclerView.setAdapter(taskAdapter);

        maintenanceLayout = (FrameLayout) view.findViewById(R.id.frame_layout_this_week_maintenance);
        maintenanceLayout.setOnClickListener(this);

        noBindLayout = (LinearLayout) view.findViewById(R.id.layout_no_bind);
        loginButton = (Button) view.findViewById(R.id.button_go_to_login);
        loginButton.setOnClickListener(this);
        bindPlayerButton = (Button) view.findViewById(R.id.button_go_to_bind_player);
        bindPlayerButton.setOnClickListener(this);

        view.findViewById(R.id.button_who_to_bind).setOnClickListener(this);

        // Only the first view creation loads from storage and schedules alarms; a recreated view
        // keeps the list in memory.
        if (tasks == null) {
            tasks = TaskFaceUtils.loadTasks(getContext());
            TaskNotificationReceiver.scheduleAlarm(getContext(), tasks);
        }

        lastUserId = LoginManager.getInstance().getInitAccount();
    }

    /**
     * tasks must be non-null here. Reminders switched off in the old list are matched into list by
     * task title and start time. For example, an off reminder at time T under task "A" turns off
     * the new "A" reminder at T.
     */
    public void onTasksUpdated(String maintenanceUrl, ArrayList list) {
        PreferenceHelper.saveMaintenanceUrl(getContext(), maintenanceUrl);
        updateMaintenanceBanner();

        //Carries the disabled reminders over to the new list.
        for (TaskBean task : (ArrayList<TaskBean>) tasks) {
            for (RemindBean remind : (ArrayList<RemindBean>) task.remindList) {
                if (!remind.whetherToRemind) {
                    resetAlarm(list, task.title, remind.startTime);
                }
            }
        }
        // Replaced only after the carry-over, because resetAlarm edits list in place.
        tasks = list;
        saveTasks(tasks);

        TaskNotificationReceiver.scheduleAlarm(getContext(), list);
        if (taskAdapter != null) {
            taskAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Writes each TaskBean's toJsonObject into a JSON array, and writes an empty string for a null
     * or empty list. Exceptions are caught and printed, so callers never see a failure.
     */
    public void saveTasks(ArrayList list) {
        try {
            if (list == null || list.size() == 0) {
                NetUtils.writeInternalFile(getContext(), "task.txt", "");
            } else {
                org.json.JSONArray jsonArray = new org.json.JSONArray();
                for (Object task : list) {
                    jsonArray.put(((TaskBean) task).toJsonObject());
                }
                NetUtils.writeInternalFile(getContext(), "task.txt", jsonArray.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns off only the first reminder whose task title and startTime both match, then returns.
     * With no match the list is left unchanged.
     */
    public void resetAlarm(ArrayList list, String taskTitle, long remindTime) {
        for (TaskBean task : (ArrayList<TaskBean>) list) {
            if (task.title.equals(taskTitle)) {
                for (RemindBean remind : (ArrayList<RemindBean>) task.remindList) {
                    if (remind.startTime == remindTime) {
                        remind.whetherToRemind = false;
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        // Runs on the thread pool executor with the current account and the stored player id,
        // instead of on AsyncTask's serial default.
        new TaskListTask(this, LoginManager.getInstance().getInitAccount(), PreferenceHelper.getPlayerId(getContext()))
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateMaintenanceBanner();
        String account = LoginManager.getInstance().getInitAccount();
        String playerId = PreferenceHelper.getPlayerId(getContext());
        // Each button is enabled only for the step still missing. For example, a logged-in user
        // with no player gets only the bind button enabled.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(playerId)) {
            noBindLayout.setVisibility(View.VISIBLE);
            loginButton.setEnabled(TextUtils.isEmpty(account));
            bindPlayerButton.setEnabled(TextUtils.isEmpty(playerId));
        } else {
            noBindLayout.setVisibility(View.GONE);
            // Refreshes when more than one hour has passed since the last automatic refresh, or
            // when the account differs from the previous onStart. A return after 30 minutes on the
            // same account does not refresh.
            if (System.currentTimeMillis() - lastRefreshTime > 3600 * 1000
                    || !account.equals(lastUserId)) {
                lastRefreshTime = System.currentTimeMillis();
                refreshLayout.startRefresh();
            }
        }
        // Updated in both branches, so logging out and back in as another account counts as a
        // change.
        lastUserId = account;
        //post event
        DATracker.getInstance().trackEvent("face_task_list");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views and adapter go with the view, while tasks stays for the next view.
        refreshLayout = null;
        taskAdapter = null;
        noBindLayout = null;
        loginButton = null;
        bindPlayerButton = null;
        noTaskText = null;
        maintenanceLayout = null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frame_layout_this_week_maintenance:
                String maintenanceUrl = PreferenceHelper.getMaintenanceUrl(getContext());
                Logger.log("maintenanceUrl:" + maintenanceUrl);
                if (!TextUtils.isEmpty(maintenanceUrl)) {
                    WebViewActivity.start(getContext(), maintenanceUrl, getString(R.string.this_week_maintenance));
                }
                break;
            case R.id.button_go_to_login:
                LoginManager.startLogin(getContext());
                break;
            case R.id.button_go_to_bind_player:
                ((TabHostActivity) getActivity()).selectSettingTab();
                break;
            case R.id.button_who_to_bind:
                WebViewActivity.start(getContext(), "", "");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saves the latest state, including alarm toggles, before dropping the list.
        saveTasks(tasks);
        tasks = null;
        loadTask = null;
    }
}
