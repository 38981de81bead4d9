/*
 * Runs a server queue as a state machine over QueueState. setQueueState updates the channel and
 * position texts and the action button. Entering CANCEL_QUEUE, START_QUEUE or QUEUEING starts a
 * CancelQueueTask, AskQueueTask or QueuePollTask, each guarded by its own field so one of each
 * kind runs at a time. Choosing a server pushes an AreaFragment, then a ServerListFragment, onto
 * the back stack; the selection is written into queueInfo and starts a queue request. queueInfo
 * and the state's ordinal are read from PreferenceHelper in onCreate and written back in
 * onDestroy. QUEUEING drops to PAUSE while the activity is paused.
 */
package com.netease.qiannvhelper;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mobidroid.DATracker;
import com.netease.mylibrary.dialog.ConfirmListener;
import com.netease.qiannvhelper.bean.QueueBean;
import com.netease.qiannvhelper.callback.LoadCallback;
import com.netease.qiannvhelper.callback.QueueState;
import com.netease.qiannvhelper.feed.AreaFragment;
import com.netease.qiannvhelper.feed.AreaSelectListener;
import com.netease.qiannvhelper.feed.ServerListFragment;
import com.netease.qiannvhelper.feed.ServerSelectListener;
import com.netease.qiannvhelper.fetch.AskQueueTask;
import com.netease.qiannvhelper.fetch.CancelQueueTask;
import com.netease.qiannvhelper.fetch.QueuePollTask;
import com.netease.qiannvhelper.prefs.PreferenceHelper;

/**
 * 等待游戏界面：包括开始排队和等待排队逻辑
 */
public class QueueActivity extends TrackingActivity implements ConfirmListener, ServerSelectListener, AreaSelectListener, LoadCallback {

    // 队列和排队信息
    public QueueState queueState;
    /**
     * Each task field is null when idle; a non-null value stops another task of the same kind from
     * starting.
     */
    public AskQueueTask startTask = null;
    public CancelQueueTask cancelTask = null;
    public QueuePollTask queryTask = null;
    /**
     * Selected server as area name, server name and id; loaded from preferences in onCreate and
     * saved in onDestroy.
     */
    QueueBean queueInfo;
    /**
     * Reset to false on every onStart.
     */
    public boolean dialogShown;
    public Button actionButton;
    private TextView serverText;
    public TextView channelText;
    public TextView positionText;

    public void setQueueState(QueueState state) {
        // Setting the current state again does nothing, so a repeated state neither restarts a
        // task nor redraws the texts.
        if (queueState == state) {
            return;
        }
        // The field is assigned before the switch, so the task-starting calls below run with
        // queueState already at the new value.
        this.queueState = state;
        switch (state) {
            case CANCEL_QUEUE:
                channelText.setText(R.string.canceling_line);
                positionText.setText("");
                cancelQueue();
                break;
            case START_QUEUE:
                channelText.setText(R.string.ask_for_line);
                positionText.setText("");
                startQueue();
                break;
            case FINISH:
                // FINISH shows the "??" channel and position lines when the area name is literally
                // "??", and the finished message otherwise.
                if ("??".equals(queueInfo.areaName)) {
                    channelText.setText(getString(R.string.regular_channel, "??"));
                    positionText.setText(getString(R.string.regular_position, "??"));
                } else {
                    channelText.setText(R.string.queue_finished);
                    positionText.setText("");
                }
                break;
            case START_QUEUE_ERROR:
                channelText.setText(R.string.ask_for_line_error);
                positionText.setText("");
                break;
            case QUEUEING:
                channelText.setText(getString(R.string.regular_channel, "??"));
                positionText.setText(getString(R.string.regular_position, "??"));
                queryQueue();
                break;
            case QUEUEING_ERROR:
                channelText.setText(R.string.fetch_line_error);
                positionText.setText("");
                break;
            default:
                break;
        }
        // The button is disabled while canceling or starting, and enabled as "cancel" during
        // QUEUEING and PAUSE. Every other state enables it as the line-up action. START_QUEUE
        // keeps whatever text it had.
        if (state == QueueState.CANCEL_QUEUE) {
            actionButton.setEnabled(false);
            actionButton.setText(R.string.top_bar_action_cancel_line);
        } else if (state == QueueState.QUEUEING || state == QueueState.PAUSE) {
            actionButton.setEnabled(true);
            actionButton.setText(R.string.top_bar_action_cancel_line);
        } else if (state == QueueState.START_QUEUE) {
            actionButton.setEnabled(false);
        } else {
            actionButton.setEnabled(true);
            actionButton.setText(R.string.top_bar_action_lining_up);
        }
    }

    @Override
    public void onOk(String tag) {
        // Only "fetch_servers_dialog" is handled: OK reloads the areas if the tagged AreaFragment
        // is present, and any other tag is ignored.
        switch (tag) {
            case "fetch_servers_dialog":
                AreaFragment list = (AreaFragment) getSupportFragmentManager().findFragmentByTag("tag_servers_list_fragment");
                if (list != null) {
                    list.loadAreas();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onServerSelected(String areaName, String serverName, String id) {
        queueInfo.areaName = areaName;
        queueInfo.name = serverName;
        queueInfo.id = id;
        FragmentManager fm = getSupportFragmentManager();
        // Two pops remove the ServerListFragment and the AreaFragment beneath it, both pushed with
        // addToBackStack.
        fm.popBackStack();
        fm.popBackStack();

        serverText.setText(getString(R.string.regular_server, queueInfo.areaName, queueInfo.name));
        setQueueState(QueueState.START_QUEUE);
    }

    @Override
    public void onAreaSelected(String[] list) {
        // list[0] is the area name and each later entry is "name;id"; e.g. {"East","A;11","B;12"}
        // gives names {A,B} and ids {11,12}. An entry that does not split into exactly two parts
        // leaves null at its slot, so both arrays keep length list.length - 1.
        String areaName = list[0];
        String[] serverNames = new String[list.length - 1];
        String[] serverIds = new String[list.length - 1];
        for (int i = 1; i < list.length; ++i) {
            String groups[] = list[i].split(";");
            if (groups.length != 2) {
                continue;
            }
            serverNames[i - 1] = groups[0];
            serverIds[i - 1] = groups[1];
        }
        ServerListFragment frag = ServerListFragment.newInstance(areaName, serverNames, serverIds);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
        trans.add(R.id.frame_layout_container, frag);
        trans.addToBackStack(null);
        // commitAllowingStateLoss lets the push go through even after state has been saved; the
        // transaction may then be lost if the activity is restored.
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onCancel(String tag) {
        switch (tag) {
            case "fetch_servers_dialog":
                // Canceling the dialog pops the top back-stack entry.
                getSupportFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadStart() {
        // A load start enters START_QUEUE, which disables the button and starts an AskQueueTask
        // unless one is already running.
        setQueueState(QueueState.START_QUEUE);
    }

    @Override
    public void onLoadEnd() {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right);
        // The tag is the one onOk looks up to reload areas.
        trans.add(R.id.frame_layout_container, AreaFragment.newInstance(), "tag_servers_list_fragment");
        trans.addToBackStack(null);
        trans.commitAllowingStateLoss();
    }
    public void cancelQueue() {
        // Polling is stopped before the cancel request; cancel(false) does not interrupt a running
        // poll, and the field is cleared so a later QUEUEING starts a new one.
        if (queryTask != null) {
            queryTask.cancel(false);
            queryTask = null;
        }
        if (cancelTask == null) {
            DATracker.getInstance().trackEvent("action_cancel_queue");
            cancelTask = new CancelQueueTask(this, queueInfo.id);
            cancelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    public void startQueue() {
        if (startTask == null) {
            DATracker.getInstance().trackEvent("action_start_queue");
            startTask = new AskQueueTask(this, queueInfo.id);
            startTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    public void queryQueue() {
        if (queryTask == null) {
            // Polls for the server id held in queueInfo.
            queryTask = new QueuePollTask(this, queueInfo.id);
            queryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue);

        ((TextView) findViewById(R.id.top_bar_title)).setText(getTitle());
        actionButton = (Button) findViewById(R.id.top_bar_action_item_button);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new QueueActionListener(this));
        findViewById(R.id.top_bar_button_back).setOnClickListener(new QueueBackListener(this));
        serverText = (TextView) findViewById(R.id.text_view_server_name);
        channelText = (TextView) findViewById(R.id.text_view_channel);
        positionText = (TextView) findViewById(R.id.text_view_position);
        queueInfo = PreferenceHelper.getQueue(this);
        serverText.setText(getString(R.string.regular_server, queueInfo.areaName, queueInfo.name));
        // The stored status is an ordinal, so reordering QueueState constants changes what a saved
        // value means. Since queueState is still null here, the first setQueueState always runs in
        // full. START_QUEUE_ERROR is shown as FINISH, PAUSE and START_QUEUE resume as QUEUEING,
        // and any other state is reapplied as it was.
        QueueState lastState = QueueState.values()[PreferenceHelper.getQueueStatus(this)];
        if (lastState == QueueState.START_QUEUE_ERROR) {
            setQueueState(QueueState.FINISH);
        } else if (lastState == QueueState.PAUSE || lastState == QueueState.START_QUEUE) {
            setQueueState(QueueState.QUEUEING);
        } else {
            setQueueState(lastState);
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle instanceState) {
        super.onSaveInstanceState(instanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        dialogShown = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // PAUSE has no case in the switch, so entering it changes no text and starts no task; the
        // button stays enabled as "cancel".
        if (queueState == QueueState.QUEUEING) {
            setQueueState(QueueState.PAUSE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the foreground re-enters QUEUEING, which starts a QueuePollTask only if
        // queryTask is null.
        if (queueState == QueueState.PAUSE) {
            setQueueState(QueueState.QUEUEING);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // queueInfo and the state's ordinal are saved before the tasks are canceled, so the next
        // onCreate can restore them.
        PreferenceHelper.saveQueue(this, queueInfo);
        PreferenceHelper.saveQueueStatus(this, queueState.ordinal());
        if (startTask != null) {
            startTask.cancel(false);
            startTask = null;
        }
        if (queryTask != null) {
            queryTask.cancel(false);
            queryTask = null;
        }
    }
}
