/*
 * Sends one on/off setting change to the server for a SettingActivity and, when the server answers
 * with code 1, flips the matching local boolean preference. onPreExecute builds the request URL
 * from the setting type and status plus the current account, session token and auth code. It then
 * registers the task as the activity's notificationTask and shows the loading layout.
 * onPostExecute hands the raw string to onResponse, which maps the JSON code to a preference
 * toggle or a hint message. Only the task still registered as notificationTask may hide the
 * loading view, refresh the switches and show a toast, so a newer task takes over the screen from
 * an older one.
 */
package com.netease.qiannvhelper.fetch;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.login.LoginManager;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.SettingActivity;
import com.netease.qiannvhelper.prefs.PreferenceHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class BaseSettingTask extends HttpRequestTask {

	/**
	 * Application context is kept so string lookups and the preference toggle still work after the
	 * activity behind activityRef has been cleared.
	 */
	private Context appContext;
	private String settingName;
	private String settingType;
	private String settingStatus;
	/**
	 * Soft reference, so a pending request does not by itself keep the activity reachable; both
	 * uses check get() for null.
	 */
	private SoftReference activityRef;
	
	public BaseSettingTask(SettingActivity activity, String settingName, String settingType, String settingStatus) {
		super();
		this.settingName = settingName;
		this.settingType = settingType;
		this.settingStatus = settingStatus;
		activityRef = new SoftReference<SettingActivity>(activity);
		appContext = activity.getApplicationContext();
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
		parameter.put("action", "baseset");
		parameter.put("settype", settingType);
		parameter.put("setstatus", settingStatus);
		parameter.put("account", manager.getAccount());
		parameter.put("token", manager.getSessionToken());
		parameter.put("token_id", manager.getAuthCode());
		url = NetUtils.buildUrlFromMap("https://server.example/client/handler.php", parameter);
		SettingActivity activity = (SettingActivity) activityRef.get();
		if (activity != null) {
			activity.notificationTask = this;
			if (activity.loadingLayout != null) {
				activity.loadingLayout.setVisibility(View.VISIBLE);
			}
		}
	}
	
	protected void onResponse(String result) {
		super.onPostExecute(result);
		String hintText = null;

		if (result == null) {
			hintText = appContext.getString(R.string.library_hint_no_network);
		} else {
			try {
				JSONObject json = new JSONObject(result);
				switch (json.getInt("code")) {
				case 1:
					// Flips the stored boolean named settingName instead of writing settingStatus,
					// so it must happen exactly once per successful response.
					PreferenceHelper.toggleBoolean(appContext, settingName);
					break;
				case -1:
					hintText = appContext.getString(R.string.toast_login_info_out_of_date);
					break;
				default:
					hintText = json.getString("msg");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				hintText = appContext.getString(R.string.library_hint_no_network);
			}
		}

		SettingActivity activity = (SettingActivity) activityRef.get();
		// When the activity is gone or a newer task is registered, the method stops here, but the
		// preference has already been toggled above.
		if (activity == null || activity.notificationTask != this)
			return;
		activity.notificationTask = null;
		if (activity.loadingLayout != null)
			activity.loadingLayout.setVisibility(View.INVISIBLE);
		// Runs after the preference change above, so the switches are redrawn only once the
		// outcome is known.
		activity.refreshSwitches();
		if (hintText != null) {
			Toast.makeText(activity, hintText, Toast.LENGTH_SHORT).show();
		}
	}

}
