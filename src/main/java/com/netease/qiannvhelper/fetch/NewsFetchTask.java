/*
 * Loads one page of news into NewsFragment. onPreExecute registers the task as newsLoader, clears
 * the error flag and refreshes the footer. onResult applies the response only if the task is still
 * registered: page 1 replaces the list, refreshes the header and is cached in an internal file,
 * while later pages append and notify only the new rows. A page-1 error is toasted; an error on a
 * later page sets hasError for the footer.
 */
package com.netease.qiannvhelper.fetch;

import android.widget.Toast;

import org.json.JSONObject;

import com.netease.mylibrary.params.KeyValue;
import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.feed.NewsFragment;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class NewsFetchTask extends HttpRequestTask {

	private int page;
	/**
	 * SoftReference lets the fragment be reclaimed mid-request; a null get() ends onResult early.
	 */
	private SoftReference fragmentRef;
	
	public NewsFetchTask(NewsFragment fragment, int page) {
		fragmentRef = new SoftReference(fragment);
		this.page = page;
	}
	
	protected void onResult(String result) {
		super.onPostExecute(result);
		NewsFragment fragment = (NewsFragment) fragmentRef.get();
		if (fragment == null) {
			return;
		}
		// Only the registered newsLoader applies its result, so a late response from an earlier
		// request is ignored.
		if(fragment.newsLoader != this) {
			return;
		}

		fragment.newsLoader = null;
		// the first page replaces the list and is cached to a file
		boolean firstPage = page == 1;
		String msg = null;
		if (result != null) {
			try {
				JSONObject obj = new JSONObject(result);
				switch (obj.getInt("code")) {
				case 1: {
					// parseNews replaces the list on page 1 and returns a count that drives the
					// tail notification below.
					int count = fragment.parseNews(obj, firstPage);
					if(firstPage) {
						// Only page 1's raw JSON is written to news.txt; a write failure is logged
						// and does not stop the list from updating.
						try {
							NetUtils.writeInternalFile(fragment.getContext(), "news.txt", result);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// currentPage advances only on success, so a failed page leaves it at the last
					// page that loaded.
					fragment.currentPage = page;
					if (fragment.adapter != null) {
						if (firstPage) {
							fragment.adapter.refreshHeader();
							fragment.adapter.notifyDataSetChanged();
						} else {
							if (count > 0) {
								fragment.adapter.notifyTailChanged(count);
							}
						}
					}
					break;
				}
				default:
					msg = obj.getString("msg");
					break;
				}
			} catch (Exception e) {
				// Any exception, including one from parseNews, is reported as the no-network hint.
				e.printStackTrace();
				msg = fragment.getString(R.string.library_hint_no_network);
			}
		} else {
			msg = fragment.getString(R.string.library_hint_no_network);
		}
		if (firstPage) {
			if (fragment.refreshLayout != null) {
				fragment.refreshLayout.finishRefresh();
			}
			// The toast needs the fragment to be added, because getContext() is null once it is
			// detached.
			if (msg != null && fragment.isAdded()) {
				Toast.makeText(fragment.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		} else if (msg != null) {
			// Only errors on later pages set hasError; a page-1 error is shown as a toast instead.
			fragment.hasError = true;
		}
		if (fragment.adapter != null) {
			fragment.adapter.refreshFooter();
		}
	}

	@Override
	protected void onPostExecute(Object o) {
		onResult((String) o);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		List<KeyValue> keyValues = new ArrayList<KeyValue>();
		keyValues.add(new KeyValue("action", "fetchnews"));
		// The page number is passed to KeyValue as an Integer.
		keyValues.add(new KeyValue("page", Integer.valueOf(page)));
		this.url = NetUtils.buildUrlFromList("http://api.example/qn_app/api.php", keyValues);
		Logger.log(this.url);

		NewsFragment fragment = (NewsFragment) fragmentRef.get();
		// Registering here is what makes this task current for onResult's guard, and hasError is
		// cleared before the footer refresh.
		fragment.newsLoader = this;
		fragment.hasError = false;
		fragment.adapter.refreshFooter();
	}

}
