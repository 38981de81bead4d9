package com.netease.qiannvhelper.fetch;

import android.widget.Toast;

import org.json.JSONObject;

import com.netease.login.LoginManager;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.feed.TreeHoleBaseFragment;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class TreeHoleLoadTask extends HttpRequestTask {

	private SoftReference activityRef;
	private String action;
	private int page;
	private String type;
	private boolean saveToFile;

	public TreeHoleLoadTask(TreeHoleBaseFragment activity, String action,
			int page, String type, boolean saveToFile) {
		activityRef = new SoftReference(activity);
		this.saveToFile = saveToFile;
		this.action = action;
		this.page = page;
		this.type = type;
	}

	public TreeHoleLoadTask(TreeHoleBaseFragment activity, String action,
			int page, boolean saveToFile) {
		this(activity, action, page, "0", saveToFile);
	}

	@Override
	protected void onPostExecute(Object result) {
		onResponse((String) result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		Map<String, String> parameter = new HashMap<String, String>();
		parameter.put("action", action);
		parameter.put("page", String.valueOf(page));
		parameter.put("type", type);

		LoginManager manager = LoginManager.getInstance();
		if (manager.canAutoLogin()) {
			parameter.put("account", manager.getAccount());
			parameter.put("token", manager.getSessionToken());
			parameter.put("token_id", manager.getAuthCode());
		}
		url = NetUtils.buildUrlFromMap("https://server.example/client/handler.php", parameter);

		TreeHoleBaseFragment activity = (TreeHoleBaseFragment) activityRef.get();
		activity.loader = this;
		activity.hasError = false;
		activity.adapter.refreshFooter();
	}

	protected void onResponse(String result) {
		super.onPostExecute(result);

		TreeHoleBaseFragment activity = (TreeHoleBaseFragment) activityRef.get();
		if (activity == null || activity.loader != this)
			return;

		activity.loader = null;

		boolean firstPage = page == 1;
		String hintText = null;
		if (result == null) {
			hintText = activity.getString(R.string.library_hint_no_network);
		} else {
			Logger.log(result);
			try {
				JSONObject json = new JSONObject(result);
				switch (json.getInt("code")) {
				case 0:
				case 1: {
					int count = activity.parseTreeHoles(json, firstPage);
					// only the first page is cached
					if (saveToFile && firstPage) {
						try {
							NetUtils.writeInternalFile(activity.getContext(),
									"tree_hole.txt", result);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
					activity.currentPage = page;

					if (activity.adapter != null)
						if (firstPage) {
							activity.adapter.notifyDataSetChanged();
						} else {
							if (count > 0)
								activity.adapter.notifyTailChanged(count);
						}
					break;
				}
				case -1:
					LoginManager.startLogin(activity.getContext());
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
		}

		if (firstPage) {
			if (activity.refreshLayout != null)
				activity.refreshLayout.finishRefresh();
			if (hintText != null && activity.isAdded()) {
				Toast.makeText(activity.getContext(), hintText, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			if (hintText != null) {
				activity.hasError = true;
			}
		}

		if (activity.adapter != null) {
			activity.adapter.refreshFooter();
		}
	}

}
