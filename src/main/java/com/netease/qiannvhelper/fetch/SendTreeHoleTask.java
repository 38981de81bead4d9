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
		parameter.put("token", manager.getToken());
		parameter.put("token_id", manager.getTokenId());
		parameter.put("account", manager.getAccount());
		url = NetUtils.buildUrlFromMap("http://server.example/client/handler.php", parameter);

		params = new HashMap<String, String>(1);
		params.put("content", content);

		PostTreeHoleActivity activity = (PostTreeHoleActivity) activityRef.get();
		activity.sendTask = this;
		activity.sendButton.setEnabled(false);
		activity.progressView.setVisibility(View.VISIBLE);
	}

	protected void onResponse(String result) {
		super.onPostExecute(result);

		PostTreeHoleActivity activity = (PostTreeHoleActivity) activityRef
				.get();
		if (activity == null || this != activity.sendTask)
			return;
		activity.sendButton.setEnabled(true);
		if (activity.progressView.getVisibility() != View.INVISIBLE)
			activity.progressView.setVisibility(View.INVISIBLE);
		activity.sendTask = null;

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
					activity.finishWithAnimation();
					break;
				case -1:
					hintText = activity
							.getString(R.string.toast_login_info_out_of_date);
					LoginManager.onLoginExpired(activity);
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
