/*
 * Loads one page of tree-hole posts into a TreeHoleBaseFragment and can cache the raw response for
 * the first page in an internal file. onPreExecute builds the URL from action, page and type, and
 * adds login credentials only when auto-login is possible. It also registers the task as
 * fragment.loader, clears hasError and refreshes the footer. onResponse ignores the result once
 * the fragment is gone or another loader has replaced this one. Otherwise the fragment parses the
 * posts and the adapter is notified: a full refresh for page 1, or a tail insert of the parsed
 * count for later pages. Errors on page 1 end the pull-to-refresh and show a toast, while on later
 * pages they only set hasError for the footer.
 */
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

	private SoftReference fragmentRef;
	private String action;
	private int page;
	private String type;
	/**
	 * When true, a successful page 1 response overwrites tree_hole.txt in internal storage.
	 */
	private boolean saveToFile;

	public TreeHoleLoadTask(TreeHoleBaseFragment fragment, String action,
			int page, String type, boolean saveToFile) {
		fragmentRef = new SoftReference(fragment);
		this.saveToFile = saveToFile;
		this.action = action;
		this.page = page;
		this.type = type;
	}

	public TreeHoleLoadTask(TreeHoleBaseFragment fragment, String action,
			int page, boolean saveToFile) {
		// The type parameter defaults to "0" when the caller gives none.
		this(fragment, action, page, "0", saveToFile);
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
		// Without stored login data, the request goes out with only action, page and type.
		if (manager.canAutoLogin()) {
			parameter.put("account", manager.getAccount());
			parameter.put("token", manager.getSessionToken());
			parameter.put("token_id", manager.getAuthCode());
		}
		url = NetUtils.buildUrlFromMap("https://server.example/client/handler.php", parameter);

		TreeHoleBaseFragment fragment = (TreeHoleBaseFragment) fragmentRef.get();
		fragment.loader = this;
		fragment.hasError = false;
		fragment.adapter.refreshFooter();
	}

	protected void onResponse(String result) {
		super.onPostExecute(result);

		TreeHoleBaseFragment fragment = (TreeHoleBaseFragment) fragmentRef.get();
		if (fragment == null || fragment.loader != this)
			return;

		fragment.loader = null;

		// Page 1 counts as a refresh; any other page number is handled as an append.
		boolean firstPage = page == 1;
		String hintText = null;
		if (result == null) {
			hintText = fragment.getString(R.string.library_hint_no_network);
		} else {
			Logger.log(result);
			try {
				JSONObject json = new JSONObject(result);
				switch (json.getInt("code")) {
				// Codes 0 and 1 are both parsed as post data.
				case 0:
				case 1: {
					int count = fragment.parseTreeHoles(json, firstPage);
					// only the first page is cached
					if (saveToFile && firstPage) {
						try {
							NetUtils.writeInternalFile(fragment.getContext(),
									"tree_hole.txt", result);
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
					// currentPage is updated only here, after a parse, and stays unchanged on any
					// error or other code.
					fragment.currentPage = page;

					if (fragment.adapter != null)
						if (firstPage) {
							fragment.adapter.notifyDataSetChanged();
						} else {
							// A later page that parsed nothing leaves the list alone; with a count
							// of 10, ten new rows are announced at the tail.
							if (count > 0)
								fragment.adapter.notifyTailChanged(count);
						}
					break;
				}
				case -1:
					LoginManager.startLogin(fragment.getContext());
					hintText = fragment.getString(R.string.toast_login_info_out_of_date);
					break;
				default:
					hintText = json.getString("msg");
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				hintText = fragment.getString(R.string.library_hint_no_network);
			}
		}

		if (firstPage) {
			if (fragment.refreshLayout != null)
				fragment.refreshLayout.finishRefresh();
			// isAdded guards the toast, since a fragment still held through the soft reference may
			// already be detached.
			if (hintText != null && fragment.isAdded()) {
				Toast.makeText(fragment.getContext(), hintText, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			if (hintText != null) {
				// The error is shown through the footer, which is refreshed below, instead of
				// through a toast.
				fragment.hasError = true;
			}
		}

		if (fragment.adapter != null) {
			fragment.adapter.refreshFooter();
		}
	}

}
