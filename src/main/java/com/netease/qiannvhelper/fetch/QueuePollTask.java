/*
 * Polls the queue endpoint every two seconds on a background thread and shows the player's queue
 * channel and position in a QueueActivity. onPreExecute builds the request URL from the login
 * session and registers the task as the activity's queryTask. pollQueue loops until the task is
 * cancelled and turns each response into a two-string progress pair. updateQueueStatus reads each
 * pair on the UI thread and decides whether to keep going, finish or fail. The second string
 * carries the outcome: "0" means the queue is over, "-1" a server message, "??" a failed poll, and
 * anything else a position to display.
 */
package com.netease.qiannvhelper.fetch;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import android.os.AsyncTask;

import com.netease.login.LoginManager;
import com.netease.mobidroid.DATracker;
import com.netease.mylibrary.dialog.MessageDialog;
import com.netease.mylibrary.params.KeyValue;
import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.QueueActivity;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.callback.QueueState;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QueuePollTask extends AsyncTask<Void, String, Void> {
    /**
     * Soft reference, so the loop does not keep a closed activity alive; a cleared reference makes
     * the next progress update cancel the task.
     */
    private SoftReference<QueueActivity> activityRef;
    private String requestUrl;

    private String serverId;


    /**
     * pollCount counts code-1 responses, that is, how many times a real position arrived.
     * errorCount counts consecutive "??" updates. pollQueue resets both when polling starts.
     */
    private int pollCount;
    private int errorCount;

    public QueuePollTask(QueueActivity activity, String serverId) {
        activityRef = new SoftReference<>(activity);
        this.serverId = serverId;
    }

    protected Void pollQueue(Void... inputs) {
        Request request = new Request.Builder().url(requestUrl).build();
        OkHttpClient client = new OkHttpClient();
        Response response = null;
        pollCount = 0;
        errorCount = 0;
        // The loop ends only through cancel(false), which does not interrupt the thread. The
        // cancellation is noticed at the next check, after the current request and the two-second
        // sleep.
        while (!isCancelled()) {
            try {
                response = client.newCall(request).execute();
                if (response != null && response.isSuccessful()) {
                    String body = response.body().string();
                    Logger.log(body);
                    JSONObject json = new JSONObject(body);
                    switch (json.getInt("code")) {
                        case 0:
                            publishProgress(new String[]{"0", "0"});
                            break;
                        case 1:
                            pollCount = pollCount + 1;
                            JSONObject queue = json.getJSONObject("data");
                            publishProgress(new String[]{queue.getString("queue_name"), queue.getString("queue_pos")});
                            break;
                        // Codes 2 and 3 publish the server message with "-1" and then fall through
                        // to also publish "??". By the time that second pair is handled, the "-1"
                        // branch has already cleared activity.queryTask, so the pair only cancels
                        // again.
                        case 2:
                        case 3:
                            publishProgress(new String[]{json.getString("msg"), "-1"});
                            // falls through
                        default:
                            publishProgress(new String[]{"??", "??"});
                    }
                } else {
                    publishProgress(new String[]{"??", "??"});
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                publishProgress(new String[]{"??", "??"});
            } catch (JSONException je) {
                je.printStackTrace();
                publishProgress(new String[]{"??", "??"});
            }

            try {
                Thread.sleep(2000);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    protected void updateQueueStatus(String... progress) {
        super.onProgressUpdate(progress);
        QueueActivity activity = activityRef.get();
        // Stops when the activity is gone, has moved on to a different task, or has left the
        // QUEUEING state, so a stale task never writes to the UI.
        if ((activity == null) || (activity.queryTask != this) || (activity.queueState != QueueState.QUEUEING)) {
            cancel(false);
            if (activity != null) {
                activity.queryTask = null;
            }
            return;
        }
        if (progress.length != 2) {
            return;
        }
        if ("-1".equals(progress[1])) {
            DATracker.getInstance().trackEvent("status_queue_pc_on");
            MessageDialog.newInstance(progress[0]).show(activity.getSupportFragmentManager(), "");
            cancel(false);
            activity.queryTask = null;
            activity.setQueueState(QueueState.FINISH);
        } else if ("0".equals(progress[1])) {
            DATracker.getInstance().trackEvent("status_queue_over");
            // The "queue unnecessary" dialog appears when the activity's dialogShown flag is set
            // or when no position was ever received (pollCount 0).
            if (activity.dialogShown || pollCount < 1) {
                MessageDialog messageDialog = MessageDialog.newInstance(activity.getString(R.string.dialog_queue_unecessary));
                messageDialog.show(activity.getSupportFragmentManager(), "");
            }
            cancel(false);
            activity.queryTask = null;
            activity.setQueueState(QueueState.FINISH);
        } else {
            if ("??".equals(progress[1])) {
                errorCount = errorCount + 1;
            } else {
                errorCount = 0;
            }
            // Four failed polls in a row, about eight seconds of polling, end the queue with
            // QUEUEING_ERROR. Any real position resets the count, so the sequence "??", "??",
            // "??", position, "??" never reaches the limit.
            if (errorCount > 3) {
                cancel(false);
                activity.queryTask = null;
                activity.setQueueState(QueueState.QUEUEING_ERROR);
            } else {
                activity.channelText.setText(activity.getString(R.string.regular_channel, progress[0]));
                activity.positionText.setText(activity.getString(R.string.regular_position, progress[1]));
            }
        }
    }

    @Override
    protected Void doInBackground(Void... inputs) {
        return pollQueue(inputs);
    }

    @Override
    protected void onProgressUpdate(String... progress) {
        updateQueueStatus(progress);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        List<KeyValue> params = new ArrayList<>();

        LoginManager liManager = LoginManager.getInstance();
        params.add(new KeyValue("action", "queryqueue"));
        params.add(new KeyValue("server_id", serverId));
        params.add(new KeyValue("account", liManager.getInitAccount()));
        params.add(new KeyValue("token", liManager.getSessionToken()));
        params.add(new KeyValue("token_id", liManager.getAuthCode()));
        requestUrl = NetUtils.buildUrlFromList("https://apps.example/qn_app/api.php", params);

        QueueActivity activity = activityRef.get();
        // Registering here is what lets updateQueueStatus recognise this task as the activity's
        // current one.
        activity.queryTask = this;
    }
}
