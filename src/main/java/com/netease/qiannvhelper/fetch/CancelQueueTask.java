/*
 * Asks the server to leave the queue for one server id and updates QueueActivity with the outcome.
 * onPreExecute builds the URL and registers the task as the activity's cancelTask. onResult
 * ignores the result unless that same task is still registered, then sets FINISH on success or
 * puts the activity back into QUEUEING and shows the reason.
 */
package com.netease.qiannvhelper.fetch;

import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.login.LoginManager;
import com.netease.mylibrary.params.KeyValue;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.QueueActivity;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.callback.QueueState;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class CancelQueueTask extends HttpRequestTask {

    /**
     * SoftReference: the activity may be gone by the time the result arrives, which onResult
     * checks.
     */
    private SoftReference activityRef;
    private String serverId;

    public CancelQueueTask(QueueActivity activity, String serverId) {
        activityRef = new SoftReference(activity);
        this.serverId = serverId;
    }

    protected void onResult(String result) {
        super.onPostExecute(result);

        QueueActivity activity = (QueueActivity) activityRef.get();
        if (activity == null) {
            return;
        }
        // Stale-result guard: a task no longer registered as cancelTask leaves the activity
        // untouched.
        if (activity.cancelTask != this) {
            return;
        }
        activity.cancelTask = null;

        String msg = null;
        JSONObject obj;
        if (result != null) {
            try {
                obj = new JSONObject(result);
                // Only code 1 counts as cancelled; any other code carries the server's msg as the
                // error text.
                switch (obj.getInt("code")) {
                    case 1: {
                        activity.setQueueState(QueueState.FINISH);
                        break;
                    }
                    default: {
                        msg = obj.getString("msg");
                        break;
                    }
                }
            } catch (JSONException e) {
                // JSON errors, like a null result, become the no-network hint.
                e.printStackTrace();
                msg = activity.getString(R.string.library_hint_no_network);
            }
        } else {
            msg = activity.getString(R.string.library_hint_no_network);
        }

        // On any failure the state returns to QUEUEING, since the request did not confirm the
        // cancel, and the message is toasted.
        if (msg != null) {
            activity.setQueueState(QueueState.QUEUEING);
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        onResult((String) o);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        List<KeyValue> pairs = new ArrayList<KeyValue>();
        LoginManager loginManager = LoginManager.getInstance();
        pairs.add(new KeyValue("action", "cancelqueue"));
        pairs.add(new KeyValue("account", loginManager.getInitAccount()));
   		// Token fields are added only when auto-login is possible, matching AskQueueTask.
   		if(loginManager.canAutoLogin()) {
        pairs.add(new KeyValue("token", loginManager.getSessionToken()));
        pairs.add(new KeyValue("token_id", loginManager.getAuthCode()));
   		}
        pairs.add(new KeyValue("server_id", serverId));
        // After building the URL, the task registers as cancelTask, which is the identity onResult
        // checks.
        this.url = NetUtils.buildUrlFromList("https://api.example/qn_app/api.php", pairs);
        ((QueueActivity)activityRef.get()).cancelTask = this;
    }

}
