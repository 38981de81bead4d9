/*
 * Binds a game character to the logged-in account through an HTTP request and reloads HomeFragment
 * with the outcome. onPreExecute builds the URL, registers the task as the fragment's bindTask and
 * shows the loading layer. onResult acts only if that same task is still registered, hides the
 * layer, and then saves a bound or cleared PlayerBean, starts login, or shows a message depending
 * on the code.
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
import com.netease.qiannvhelper.bean.PlayerBean;
import com.netease.qiannvhelper.prefs.PreferenceHelper;
import com.netease.qiannvhelper.feed.HomeFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class BindPlayerTask extends HttpRequestTask {

	private String playerKey;
	/**
	 * SoftReference lets the fragment be reclaimed while the request runs, so onResult returns
	 * early on null.
	 */
	private SoftReference viewRef;
	
	public BindPlayerTask(HomeFragment homeFragment, String playerKey) {
		viewRef = new SoftReference(homeFragment);
		this.playerKey = playerKey;
	}
	
	protected void onResult(String content) {
		super.onPostExecute(content);

		final HomeFragment homeFragment = (HomeFragment)viewRef.get();
		if(homeFragment == null) {
			return;
		}
		// Only the registered bindTask may apply its result, so a superseded request cannot
		// overwrite newer state.
		if(homeFragment.bindTask != this) {
			return;
		}

		homeFragment.bindTask = null;
		// The loading layer is hidden only when the fragment still holds it.
		if (homeFragment.loadingLayer != null) {
			homeFragment.loadingLayer.setVisibility(View.GONE);
		}
		String msg = null;
		if (content != null) {
			Logger.log(content);
			try {
				JSONObject obj = new JSONObject(content);
				switch (obj.getInt("code")) {
				case 1: {
					PlayerBean player = new PlayerBean();
					// If data or any of the four fields is missing, a JSONException jumps to the
					// catch, so no partial player is saved and the no-network hint is shown.
					JSONObject data = obj.getJSONObject("data");
					player.playerId = data.getString("player_id");
					player.career = data.getString("career");
					player.sex = data.getString("sex");
					player.name = data.getString("name");
					PreferenceHelper.savePlayer(homeFragment.getContext(), player);
					//绑定完角色保存信息并重新加载主页
					homeFragment.refreshAccount();
					break;
				}
				// Code -1 treats the login as expired: the login screen is started and an
				// out-of-date hint is toasted.
				case -1: {
					LoginManager.startLogin(homeFragment.getContext());
					msg = homeFragment.getString(R.string.toast_login_info_out_of_date);
					break;
				}
				// Code 0 saves a cleared PlayerBean, wiping the stored binding, then reloads the
				// account just as success does.
				case 0: {
					PlayerBean player = new PlayerBean();
					player.clear();
					PreferenceHelper.savePlayer(homeFragment.getContext(), player);
					homeFragment.refreshAccount();
					break;
				}
				default: {
					msg = obj.getString("msg");
					break;
				}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				msg = homeFragment.getString(R.string.library_hint_no_network);
			}
		} else {
			msg = homeFragment.getString(R.string.library_hint_no_network);
		}
		if (msg != null) {
			// The toast is shown only while the fragment is added, because getContext() returns
			// null once it is detached.
			if(homeFragment.isAdded()) {
				Toast.makeText(homeFragment.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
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
		pairs.add(new KeyValue("action", "bindplayer"));
		pairs.add(new KeyValue("key", playerKey));
		pairs.add(new KeyValue("account", loginManager.getInitAccount()));
		// Unlike the queue tasks, token and token_id are sent without checking canAutoLogin.
		pairs.add(new KeyValue("token", loginManager.getSessionToken()));
		pairs.add(new KeyValue("token_id", loginManager.getAuthCode()));
		this.url = NetUtils.buildUrlFromList("https://api.example/qn_app/api.php", pairs);
		HomeFragment fragment = (HomeFragment)this.viewRef.get();
		// The registration here is what onResult checks, and the loading layer shown here is the
		// one onResult hides.
		fragment.bindTask = this;
		fragment.loadingLayer.setVisibility(View.VISIBLE);
	}

}
