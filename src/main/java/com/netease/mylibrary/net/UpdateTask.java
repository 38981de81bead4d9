/*
 * Fetches version JSON from the update URL on a background thread and applies it on the main
 * thread. onPreExecute clears errorMessage and calls onRequestStart, and doInBackground downloads
 * the body through fetchUpdate. onPostExecute hands the body to handleResult, which saves
 * VersionInfo through AppPrefs according to the response code and the owner's manualCheck flag.
 * handleResult then reports either an update or a message. Any failure sets errorMessage, which is
 * delivered last.
 */
package com.netease.mylibrary.net;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.os.AsyncTask;

import com.netease.mylibrary.params.VersionInfo;
import com.netease.mylibrary.prefs.AppPrefs;
import com.netease.qiannvhelper.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class UpdateTask extends AsyncTask<String, Void, String> {

	/**
	 * Set by fetchUpdate on the background thread and read in handleResult, which AsyncTask runs
	 * afterwards. onPreExecute resets it to null before each run.
	 */
	private String errorMessage;
	final UpdateChecker owner;

	UpdateTask(UpdateChecker updateChecker) {
		super();
		this.owner = updateChecker;
	}

	/*
	 * 从服务器获取升级信息
	 */
	protected String fetchUpdate(String... params) {
		// Expects exactly the one URL that UpdateChecker passes.
		if (params.length != 1) {
			return null;
		}

		String url = params[0];
		Request request = new Request.Builder().url(url).build();
		// Uses OkHttp's default timeouts, unlike HttpRequestTask.
		OkHttpClient client = new OkHttpClient();
		try {
			Response response = client.newCall(request).execute();
			if (response != null && response.isSuccessful()) {
				ResponseBody body = response.body();
				String content = body.string();
				Logger.log("检查更新：" + content);
				body.close();
				return content;
			} else {
				if (response != null)
					response.close();
				errorMessage = owner.context
						.getString(R.string.library_hint_no_network);
			}
		} catch (IOException e) {
			e.printStackTrace();
			errorMessage = owner.context
					.getString(R.string.library_hint_no_network);
		}

		return null;
	}

	/*
	 * 解析服务器数据并保存
	 */
	protected void handleResult(String result) {
		super.onPostExecute(result);

		UpdateListener listener = owner.listenerRef.get();

		if (listener != null) {
			// Called before any result callback, even when the fetch failed.
			listener.onRequestFinished();
		}

		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				int code = json.getInt("code");
				switch (code) {
				// 没有新版本
				case 0: {
					// The saved info carries only the current versionCode. Its other fields keep
					// VersionInfo's defaults.
					VersionInfo versionInfo = new VersionInfo();
					versionInfo.versionCode = owner.versionCode;
					// 保存版本信息
					AppPrefs.saveVersionInfo(owner.context, versionInfo);
					if (listener != null) {
						listener.onMessage(owner.context
								.getString(R.string.version_check_no_new));
					}
					break;
				}
				// 有新版本更新
				case 1: {
					JSONObject dataJson = json.getJSONObject("data");
					VersionInfo versionInfo = new VersionInfo();
					versionInfo.versionCode = dataJson.getInt("version_code");
					versionInfo.versionName = dataJson.getString("version_name");
					versionInfo.title = dataJson.getString("title");
					versionInfo.content = dataJson.getString("content");
					versionInfo.url = dataJson.getString("download_url");
					// Only the string "1" marks the update as enforced. A missing key throws
					// JSONException, which leads to the no-network message.
					versionInfo.enforce = "1".equals(dataJson
							.getString("is_enforce")) ? true : false;
					versionInfo.time = dataJson.getString("time");

					Logger.log(versionInfo.toString());

					// 如果是手动检查更新
					if (owner.manualCheck) {
						// 保存信息
						AppPrefs.saveVersionInfo(owner.context, versionInfo);
						// 显示升级提示
						if (listener != null) {
							listener.onUpdateAvailable(versionInfo);
						}
						break;
					}

					// 系统检查更新,判断是否是忽略过的版本
					VersionInfo savedVersionInfo = AppPrefs
							.loadVersionInfo(owner.context);

					// An automatic check stays silent about a version the user chose to ignore. If
					// the saved info has the same versionCode and is flagged ignore, "no new
					// version" is shown and the saved info is left as it is.
					if (versionInfo.versionCode == savedVersionInfo.versionCode) {
						// 该版本被忽略，提示没有新版本
						if (savedVersionInfo.ignore) {
							if (listener != null) {
								listener.onMessage(owner.context
										.getString(R.string.version_check_no_new));
							}
							break;
						}
					}

					// Only a strictly newer version is saved and reported. For example, with
					// current 12 and server 12 not ignored, no callback follows onRequestFinished.
					if (versionInfo.versionCode > owner.versionCode) {
						// 保存信息
						AppPrefs.saveVersionInfo(owner.context, versionInfo);
						// 显示升级提示
						if (listener != null) {
							listener.onUpdateAvailable(versionInfo);
						}
					}
					break;
				}
				// 服务器返回错误
				default:
					// A server error code clears the stored info and takes the server's "msg" as
					// the message. If "msg" is missing, JSONException sets the no-network message
					// instead.
					AppPrefs.saveVersionInfo(owner.context, null);
					errorMessage = json.getString("msg");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				errorMessage = owner.context
						.getString(R.string.library_hint_no_network);
			}

		} else {
			errorMessage = owner.context
					.getString(R.string.library_hint_no_network);
		}

		// The message is delivered after all other handling, for a server error code, a parse
		// failure or a failed fetch.
		if (errorMessage != null && listener != null) {
			listener.onMessage(errorMessage);
		}
	}

	@Override
	protected String doInBackground(String... params) {
		return fetchUpdate(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		errorMessage = null;

		UpdateListener listener = owner.listenerRef.get();
		if (listener != null) {
			listener.onRequestStart();
		}
	}

}
