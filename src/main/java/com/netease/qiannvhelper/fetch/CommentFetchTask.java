/*
 * Loads one page of comments for an item and content type into CommentActivity. onPreExecute
 * registers the task as loadTask, clears the error flag and refreshes the footer. onResult applies
 * the response only if the task is still registered: page 1 replaces the list and ends
 * pull-to-refresh, while later pages append and notify only the new tail rows.
 */
package com.netease.qiannvhelper.fetch;

import android.widget.Toast;

import org.json.JSONObject;

import com.netease.mylibrary.net.HttpRequestTask;
import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.net.NetUtils;
import com.netease.qiannvhelper.CommentActivity;
import com.netease.qiannvhelper.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class CommentFetchTask extends HttpRequestTask {

	private String id;
	private String contentType;
	private int page;
	private SoftReference activityRef;
	
	public CommentFetchTask(CommentActivity commentActivity, String id, String contentType, int page) {
		activityRef = new SoftReference<>(commentActivity);
		this.id = id;
		this.contentType = contentType;
		this.page = page;
	}
	
	protected void onResult(String result) {
		super.onPostExecute(result);

		CommentActivity activity = (CommentActivity) activityRef.get();
		if (activity == null) {
			return;
		}
		// Only the current loadTask may apply its result; an older page request that finishes late
		// is dropped.
		if(activity.loadTask != this) {
			return;
		}

		activity.loadTask = null;
		// the first page replaces the list
		boolean firstPage = page == 1;
		String msg = null;
		if(result != null) {
			try {
				JSONObject obj = new JSONObject(result);
				// Only code 1 is success. parseComments gets firstPage so page 1 replaces the
				// list, and its returned count sizes the tail notification; a later page with
				// count 10 notifies just those 10 rows.
				if(obj.getInt("code") == 1) {
					int count = activity.parseComments(obj, firstPage);
					// activity.page changes only on success, so after a failure it still holds the
					// last page that loaded.
					activity.page = page;
					if(activity.adapter != null) {
						if(firstPage) {
							activity.adapter.notifyDataSetChanged();
						} else {
							if(count > 0) {
								activity.adapter.notifyTailChanged(count);
							}
						}
					}
				} else {
					msg = obj.getString("msg");
				}
			} catch (Exception e) {
				// Catching every Exception means a failure inside parseComments is also reported
				// as the no-network hint.
				e.printStackTrace();
				msg = activity.getString(R.string.library_hint_no_network);
			}
		} else {
			msg = activity.getString(R.string.library_hint_no_network);
		}
		// Page 1 stops the refresh indicator, and its toast appears only while the activity is
		// started; later pages do not toast.
		if(firstPage) {
			if(activity.refreshLayout != null) {
				activity.refreshLayout.finishRefresh();
			}
			if(msg != null && activity.started) 
				Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
		}
		// Any error, on the first page or a later one, sets hasError before the footer is
		// refreshed.
		if(msg != null) {
			activity.hasError = true;
		}
		if(activity.adapter != null) {
			activity.adapter.refreshFooter();
		}
	}

	@Override
	protected void onPostExecute(Object o) {
		onResult((String) o);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		HashMap<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("action", "comment");
		keyValues.put("id", id);
		keyValues.put("content_type", contentType);
		keyValues.put("page", String.valueOf(page));
		// Parameters come from a HashMap, so their order in the URL is not fixed.
		url = NetUtils.buildUrlFromMap("http://api.example/qn_app/api.php", keyValues);
		Logger.log(this.url);

		CommentActivity activity = (CommentActivity) activityRef.get();
		activity.loadTask = this;
		// hasError is reset and the footer refreshed before the request, so a previous failure is
		// no longer reflected.
		activity.hasError = false;
		activity.adapter.refreshFooter();
	}

}
