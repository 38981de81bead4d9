/*
 * Exposes four methods to page JavaScript through @JavascriptInterface, and each one acts through
 * the context given at construction. Downloads go to the system DownloadManager, and video URLs
 * open VideoViewActivity. History-clearing and login requests are broadcast with the
 * "com.netease.action.WebViewAction" action, and a receiver elsewhere handles them.
 */
package com.netease.mylibrary.net;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.netease.mylibrary.VideoViewActivity;

public class JsBridge {
	private Context context;

	public JsBridge(Context context) {
		this.context = context;
	}

	@JavascriptInterface
	public void downloadFile(String url) {
		// 启动系统下载管理器去下载
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Keeps the download notification visible while the file downloads and after it completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		
		DownloadManager dManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		dManager.enqueue(request);
	}

	@JavascriptInterface
	public void loadUrl(String curUrl) {
		Logger.log("调用了JS的clearHistory()方法，url：" + curUrl);

		// The receiver tells the two broadcasts apart by the "action" extra: "clear_history" (with
		// the page url) here, and "go_to_login" in login.
		Intent intent = new Intent("com.netease.action.WebViewAction");
		intent.putExtra("action", "clear_history");
		intent.putExtra("url", curUrl);
		context.sendBroadcast(intent);
	}

	@JavascriptInterface
	public void login() {
		Logger.log("调用了JS的login()方法");
		Intent intent = new Intent("com.netease.action.WebViewAction");
		intent.putExtra("action", "go_to_login");
		context.sendBroadcast(intent);
	}

	@JavascriptInterface
	public void showVideo(String url) {
		Intent intent = new Intent();
		intent.setClass(context, VideoViewActivity.class);
		intent.putExtra("view_url", url);
		context.startActivity(intent);
	}

}
