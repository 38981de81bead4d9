/*
 * Sends a vote on a piece of content and reports the outcome through a QueryCallback rather than
 * by touching views. onPreExecute only builds the URL from the vote fields and login credentials
 * and registers nothing, so the callback's isAlive decides whether this task's result still
 * counts. onResponse then calls emptyPostVoteTask and passes code 1 to postVoteSuccess with the id
 * and the original action value. Login expiry, server messages, a null result and parse errors all
 * end in postVoteError.
 */
package com.netease.qiannvhelper.fetch;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.login.LoginManager;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.callback.QueryCallback;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class VoteTask extends HttpRequestTask {

	/**
	 * Soft reference to the callback, so a pending vote does not keep it reachable.
	 */
	private SoftReference viewRef;
	private String id;
	private String contentType;
	/**
	 * Passed back unchanged to postVoteSuccess, so the callback gets the value the caller gave
	 * rather than the "1" or "2" that was sent.
	 */
	private int actionType;

	/**
	 * @param action
	 *            为 1 时 action_type 取 1，否则取 2
	 */
	public VoteTask(String id, String contentType, int action,
			QueryCallback callback) {
		this.id = id;
		this.contentType = contentType;
		this.actionType = action;
		viewRef = new SoftReference(callback);
	}

	@Override
	protected void onPostExecute(Object result) {
		onResponse((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Map<String, String> args = new HashMap<String, String>();
		LoginManager manager = LoginManager.getInstance();
		args.put("action", "vote");
		args.put("action_type", actionType == 1 ? "1" : "2");
		args.put("id", id);
		args.put("content_type", contentType);
		args.put("account", manager.getAccount());
		args.put("token", manager.getSessionToken());
		args.put("token_id", manager.getAuthCode());
		url = NetUtils.buildUrlFromMap("https://server.example/client/handler.php", args);
	}

	protected void onResponse(String result) {
		super.onPostExecute(result);
		QueryCallback callback = (QueryCallback) viewRef.get();
		if (callback == null || !callback.isAlive(this))
			return;
		// Runs once isAlive accepts this task and before any code is examined, so it is called on
		// failures too.
		callback.emptyPostVoteTask();

		String hintText = null;
		if (result == null) {
			hintText = callback.getContext().getString(
					R.string.library_hint_no_network);
		} else {
			Logger.log(result);
			try {
				JSONObject json = new JSONObject(result);
				switch (json.getInt("code")) {
				case 1:
					callback.postVoteSuccess(id, actionType);
					break;
				case -1:
					// Login is started, and the expiry text is still delivered through
					// postVoteError below.
					LoginManager.startLogin(callback.getContext());
					hintText = callback.getContext().getString(
							R.string.toast_login_info_out_of_date);
					break;
				default:
					hintText = json.getString("msg");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				hintText = callback.getContext().getString(
						R.string.library_hint_no_network);
			}
		}

		if (hintText != null) {
			callback.postVoteError(hintText);
		}
	}

}
