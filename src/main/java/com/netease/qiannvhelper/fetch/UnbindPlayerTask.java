/*
 * Unbinds a player from the logged-in account for HomeFragment and, on success, clears the locally
 * stored player and its task files. The URL is built from an ordered KeyValue list and logged.
 * Instead of a session token, the request carries a key computed from the account and player id.
 * onPreExecute registers the task as the fragment's unbindTask and shows the loading layer.
 * onResponse continues only while the fragment exists and still holds this task, and it hides the
 * layer before handling the JSON code.
 */
package com.netease.qiannvhelper.fetch;

import android.view.View;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.login.LoginManager;
import com.netease.mylibrary.params.KeyValue;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.feed.HomeFragment;
import com.netease.qiannvhelper.prefs.PreferenceHelper;
import com.netease.qiannvhelper.util.TaskFaceUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class UnbindPlayerTask extends HttpRequestTask {

	private String playerId;
	private SoftReference viewRef;
	
	public UnbindPlayerTask(HomeFragment fragment, String playerId) {
		this.playerId = playerId;
		viewRef = new SoftReference(fragment);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		onResponse((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The ArrayList keeps the pairs in the order they are added.
		List<KeyValue> list = new ArrayList<KeyValue>();
		list.add(new KeyValue("action", "unbindplayer"));
		list.add(new KeyValue("account", LoginManager.getInstance().getAccount()));
		list.add(new KeyValue("player_id", playerId));
		// signature over account and player id
		list.add(new KeyValue("key", TaskFaceUtils.buildSignature(
				LoginManager.getInstance().getAccount(), playerId)));
		url = NetUtils.buildUrlFromList("http://server.example/client/handler.php", list);
		Logger.log(url);
		
		HomeFragment fragment = (HomeFragment) viewRef.get();
		fragment.unbindTask = this;
		fragment.loadingLayer.setVisibility(View.VISIBLE);
	}

	protected void onResponse(String result) {
		super.onPostExecute(result);
		
		HomeFragment fragment = (HomeFragment) viewRef.get();
		if (fragment == null || fragment.unbindTask != this)
			return;
		// Clearing unbindTask before parsing means a later result from this task cannot pass the
		// check above again.
		fragment.unbindTask = null;
		if (fragment.loadingLayer != null)
			fragment.loadingLayer.setVisibility(View.GONE);
		
		String hintText = null;
		if (result == null) {
			hintText = fragment.getString(R.string.library_hint_no_network);
		} else {
			Logger.log(result);
			try {
				JSONObject json = new JSONObject(result);
				switch (json.getInt("code")) {
				case 1: {
					// Clears the saved player and deletes task.txt and raw_task.txt before
					// refreshAccount runs, so the refresh sees the cleared state.
					PreferenceHelper.clearPlayer(fragment.getContext());
					fragment.getContext().deleteFile("task.txt");
					fragment.getContext().deleteFile("raw_task.txt");
					fragment.refreshAccount();
					break;
				}
				case -1:
					// Unlike a plain expiry notice, this also wipes the stored login data before
					// sending the user to log in.
					LoginManager.getInstance().clearLoginData();
					LoginManager.startLogin(fragment.getContext());
					hintText = fragment.getString(R.string.toast_login_info_out_of_date);
					break;
				default:
					hintText = json.getString("msg");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				hintText = fragment.getString(R.string.library_hint_no_network);
			}
		}

		// isAdded guards the toast because a fragment reached through the soft reference may
		// already be detached.
		if (hintText != null && fragment.isAdded()) {
			Toast.makeText(fragment.getContext(), hintText, Toast.LENGTH_SHORT).show();
		}
	}
	
}
