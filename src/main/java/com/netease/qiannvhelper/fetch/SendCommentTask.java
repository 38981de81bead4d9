/*
 * Posts a comment on a post for PostCommentActivity and closes the activity with RESULT_OK when
 * the server reports success. onPreExecute puts the action, post id, content type, head image and
 * login credentials into the URL and places the comment text and head image in params. It then
 * registers the task as publishTask, disables the publish button and shows the loading view.
 * onResponse runs only if the activity is still reachable and this task is still its publishTask.
 * It re-enables the button, hides the loading view and clears publishTask before reading the JSON
 * code. Code 1 toasts the server message and finishes the activity, -1 starts login, and anything
 * else toasts a hint.
 */
package com.netease.qiannvhelper.fetch;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import org.json.JSONObject;

import com.netease.login.LoginManager;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.PostCommentActivity;
import com.netease.qiannvhelper.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class SendCommentTask extends HttpRequestTask {

	private SoftReference activityRef;
	private String id;
	private String contentType;
	private String headImg;
	private String comment;

	public SendCommentTask(PostCommentActivity activity, String postId,
			String contentType, String headImg, String comment) {
		activityRef = new SoftReference(activity);
		this.id = postId;
		this.contentType = contentType;
		this.comment = comment;
		this.headImg = headImg;
	}

	@Override
	protected void onPostExecute(Object result) {
		onResponse((String) result);
	}

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Map<String, String> args = new HashMap<String, String>();
		args.put("action", "sendcomment");
		args.put("id", id);
		args.put("content_type", contentType);
		args.put("headimg", headImg);
		LoginManager manager = LoginManager.getInstance();
		args.put("account", manager.getAccount());
		args.put("token", manager.getSessionToken());
		args.put("token_id", manager.getAuthCode());
		url = NetUtils.buildUrlFromMap("https://server.example/client/handler.php", args);

		// Capacity 2 matches the two entries put next; headImg is sent both here and in the URL
		// query.
		params = new HashMap<String, String>(2);
		params.put("comment", comment);
		params.put("headimg", headImg);

		PostCommentActivity activity = (PostCommentActivity) activityRef
				.get();
		activity.publishTask = this;
		activity.publishButton.setEnabled(false);
		activity.loadingView.setVisibility(View.VISIBLE);
	}

	protected void onResponse(String result) {
		super.onPostExecute(result);

		PostCommentActivity activity = (PostCommentActivity) activityRef
				.get();
		// Comparing with publishTask drops results from a task that was replaced or already
		// cleared, so a superseded task cannot touch the button or loading view.
		if (activity == null || activity.publishTask != this) {
			return;
		}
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
					// On success the server's msg is toasted right here and hintText stays null,
					// so no second toast follows at the end.
					Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT)
							.show();
					activity.finishWithResult(Activity.RESULT_OK);
					break;
				case -1:
					LoginManager.startLogin(activity);
					hintText = activity.getString(R.string.toast_login_info_out_of_date);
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
