/*
 * Publishes the text of a tree-hole post for PostTreeHoleActivity. onPreExecute puts the action
 * and the account, session token and auth code in the URL and carries the content in params. It
 * then registers itself as the activity's publishTask and locks the publish button behind a
 * loading view. onResponse acts only while the activity exists and still holds this task, and it
 * restores the button and view first. It then maps code 1 to a toast of the server message plus
 * finishWithAnimation, -1 to a login prompt, and any other code to a hint toast.
 */
package com.netease.qiannvhelper.fetch;

import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import com.netease.login.LoginManager;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.PostTreeHoleActivity;
import com.netease.qiannvhelper.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SendTreeHoleTask extends HttpRequestTask {

	private SoftReference activityRef;
	private String content;

	public SendTreeHoleTask(PostTreeHoleActivity activity, String content) {
		activityRef = new SoftReference<PostTreeHoleActivity>(activity);
		this.content = content;
	}

	@Override
	protected void onPostExecute(Object result) {
		onResponse((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Map<String, String> parameter = new HashMap<String, String>();
		LoginManager manager = LoginManager.getInstance();
		parameter.put("action", "sendsd");
		parameter.put("token", manager.getSessionToken());
		parameter.put("token_id", manager.getAuthCode());
		parameter.put("account", manager.getAccount());
		url = NetUtils.buildUrlFromMap("https://server.example/client/handler.php", parameter);

		// The post text travels in params rather than the URL query, so url carries only the
		// action and credentials.
		params = new HashMap<String, String>(1);
		params.put("content", content);

		PostTreeHoleActivity activity = (PostTreeHoleActivity) activityRef.get();
		activity.publishTask = this;
		activity.publishButton.setEnabled(false);
		activity.loadingView.setVisibility(View.VISIBLE);
	}

	protected void onResponse(String result) {
		super.onPostExecute(result);

		PostTreeHoleActivity activity = (PostTreeHoleActivity) activityRef
				.get();
		// Stale or replaced tasks return here before touching the button, so only the registered
		// task unlocks the screen.
		if (activity == null || this != activity.publishTask)
			return;
		activity.publishButton.setEnabled(true);
		if (activity.loadingView.getVisibility() != View.INVISIBLE)
			activity.loadingView.setVisibility(View.INVISIBLE);
		activity.publishTask = null;

		String hintText = null;
		if (result == null) {
			hintText = activity.getString(R.string.library_hint_no_network);
		} else
			try {
				JSONObject json = new JSONObject(result);
				switch (json.getInt("code")) {
				case 1:
					Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT)
							.show();
					// hintText stays null on success, so the toast above is the only message
					// shown.
					activity.finishWithAnimation();
					break;
				case -1:
					hintText = activity
							.getString(R.string.toast_login_info_out_of_date);
					LoginManager.startLogin(activity);
					break;
				default:
					hintText = json.getString("msg");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				hintText = activity.getString(R.string.library_hint_no_network);
			}

		if (hintText != null) {
			Toast.makeText(activity, hintText, Toast.LENGTH_SHORT).show();
		}
	}

}
