/*
 * Fetches the player's account record after login and applies it to the login activity.
 * onPreExecute puts action initaccount, plus the account, session token and auth code from
 * LoginManager, into the inherited url field. The result given to onPostExecute is cast to String
 * and parsed by handleLoginResult, which switches on the JSON code. Codes 1 and 0 save or clear
 * the player, store any baseset switches and finish the login; -1 and other codes only show a
 * message.
 */
package com.netease.login.task;

import android.widget.Toast;

import com.netease.login.LoginManager;
import com.netease.login.URSLoginActivity;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.net.NetUtils;
import com.netease.mylibrary.params.KeyValue;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.PlayerBean;
import com.netease.qiannvhelper.prefs.PreferenceHelper;

import org.json.JSONObject;
import org.json.JSONException;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class LoginRequestTask extends HttpRequestTask {
	private SoftReference<URSLoginActivity> activityRef;

	public LoginRequestTask(URSLoginActivity loginActivity) {
		activityRef = new SoftReference<URSLoginActivity>(loginActivity);
	}

	/**
	 * Each flag is written only when its key is present, so an absent key keeps the earlier
	 * preference. The stored value is true only for exactly 1, so 0 and 2 both store false. A
	 * value that is not a number throws JSONException to the caller.
	 */
	public void applyBaseSettings(URSLoginActivity activity,
			JSONObject baseSettings) throws JSONException {
		if (baseSettings.has("pcgjw")) {
			int value = baseSettings.getInt("pcgjw");
			PreferenceHelper.saveBoolean(activity,
					"notification_pc_queue",
					1 == value);
		}
		if (baseSettings.has("gjwz")) {
			int value = baseSettings.getInt("gjwz");
			PreferenceHelper.saveBoolean(activity,
					"notification_queue",
					1 == value);
		}
		if (baseSettings.has("yxnrts")) {
			int value = baseSettings.getInt("yxnrts");
			PreferenceHelper.saveBoolean(activity,
					"notification_game",
					1 == value);
		}
	}

	/**
	 * hideLoading runs whenever the activity is still referenced and before any parsing, so the
	 * loading view is hidden on every outcome.
	 */
	protected void handleLoginResult(String result) {
		super.onPostExecute(result);

		URSLoginActivity activity = activityRef.get();
		if (activity != null) {
			activity.hideLoading();

			String message = null;
			if (result != null) {
				Logger.log(result);
				try {
					JSONObject json = new JSONObject(result);

					// A reply without "code" throws here and is reported with the no-network hint.
					int code = json.getInt("code");
					switch (code) {
					case 1:
						PlayerBean player = new PlayerBean();
						if (json.has("data")) {
							JSONObject data = json.getJSONObject("data");
							// All four fields are required. If one is missing, getString throws
							// before the player is saved, and login is not completed.
							player.playerId = data.getString("player_id");
							player.career = data.getString("career");
							player.sex = data.getString("sex");
							player.name = data.getString("name");
							// The player is saved before baseset is applied. A JSONException in
							// baseset therefore keeps the player but skips completeLogin and shows
							// the no-network hint.
							PreferenceHelper.savePlayer(activity, player);

							if (data.has("baseset")) {
								JSONObject baseSettings = data.getJSONObject("baseset");
								applyBaseSettings(activity, baseSettings);
							}
						} else {
							// With code 1 but no data object, the stored player is cleared rather
							// than kept.
							PreferenceHelper.clearPlayer(activity);
						}
						activity.completeLogin();
						break;
					// Code 0 still applies any settings but always clears the stored player before
					// finishing login.
					case 0:
						if (json.has("data")) {
							JSONObject data = json.getJSONObject("data");
							if (data.has("baseset")) {
								JSONObject baseSettings = data.getJSONObject("baseset");
								applyBaseSettings(activity, baseSettings);
							}
						}
						PreferenceHelper.clearPlayer(activity);
						activity.completeLogin();
						break;
					// -1 logs out remotely and leaves the activity open with a retry hint.
					case -1:
						LoginManager.getInstance().logoutRemote();
						message = activity.getString(R.string.login_tip_login_fail_and_retry);
						break;
					default:
						// Any other code shows the server's msg text. If msg is absent, the
						// JSONException path shows the no-network hint instead.
						message = json.getString("msg");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					message = activity.getString(R.string.library_hint_no_network);
				}
			} else {
				message = activity.getString(R.string.library_hint_no_network);
			}
			// Codes 1 and 0 leave message null, so a successful login shows no toast. The
			// isDestroyed check keeps toasts off a finished activity.
			if (message != null && !activity.isDestroyed()) {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		handleLoginResult((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		ArrayList<KeyValue> params = new ArrayList<KeyValue>();

		LoginManager loginManager = LoginManager.getInstance();
		params.add(new KeyValue("action", "initaccount"));
		params.add(new KeyValue("account", loginManager.getAccount()));
		params.add(new KeyValue("token", loginManager.getSessionToken()));
		params.add(new KeyValue("token_id", loginManager.getAuthCode()));

		url = NetUtils.buildUrlFromList("https://apps.example/app/api.php", params);
		Logger.log(url);
	}
}
