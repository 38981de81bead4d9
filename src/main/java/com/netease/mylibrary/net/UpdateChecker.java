/*
 * Decides when to ask the server about a newer app version and builds that request. checkUpdate
 * stores the given version and mode, then either queries the server at once (manual) or first
 * consults the VersionInfo cached by AppPrefs. requestUpdate adds device and build details as
 * query parameters and starts an UpdateTask. That task reads versionCode, manualCheck, context and
 * listenerRef back from this object. The listener is held softly, so callbacks are skipped once it
 * has been cleared.
 */
package com.netease.mylibrary.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.mylibrary.params.VersionInfo;
import com.netease.mylibrary.prefs.AppPrefs;
import com.netease.qiannvhelper.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class UpdateChecker {

	private String url;
	private String versionName;
	/**
	 * These fields are package-private because UpdateTask reads them directly from its owner.
	 */
	int versionCode;
	Context context;
	/**
	 * Each callback site checks get() for null before calling the listener.
	 */
	SoftReference<UpdateListener> listenerRef;
	boolean manualCheck;

	public UpdateChecker(Context context, String requestUrl,
			UpdateListener listener) {
		super();
		this.context = context;
		this.url = requestUrl;
		this.listenerRef = new SoftReference<UpdateListener>(listener);
	}

	private String getAppName(Context context) {
		PackageManager pm = context.getApplicationContext().getPackageManager();
		String appName = "";
		try {
			appName = (String) pm.getApplicationLabel(pm.getApplicationInfo(
					context.getPackageName(), 0));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appName;
	}

	/**
	 * Must run after checkUpdate has set versionCode and versionName, because both go into the
	 * query.
	 */
	private void requestUpdate() {
		// 先检测网络连接是否正常
		if (!NetUtils.isNetworkAvailable(context)) {
			UpdateListener listener = listenerRef.get();
			if (listener != null) {
				listener.onMessage(context
						.getString(R.string.library_hint_no_network));
			}
			return;
		}

		String deviceId = null;
		try {
			deviceId = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
		}
		// If reading the device id throws SecurityException or returns empty, "0" is sent as the
		// identifier.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = "0";
		}

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "version");
		params.put("system_type", "android");
		params.put("package_name", context.getPackageName());
		params.put("version_code", String.valueOf(versionCode));
		params.put("identifier", deviceId);
		params.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
		params.put("release_name", Build.VERSION.RELEASE);
		params.put("build", Build.MODEL);
		params.put("channel", "");
		params.put("version_name", versionName);
		params.put("software_name", getAppName(context));
		// A null versionName is skipped by buildUrlFromMap. The empty "channel" value is still
		// sent as "channel=".
		final String updateUrl = NetUtils.buildUrlFromMap(url, params);

		Logger.log("检查更新url:" + updateUrl);

		UpdateTask updateTask = new UpdateTask(this);
		// Runs on the thread pool rather than the serial default executor, so other queued
		// AsyncTasks cannot hold it up.
		updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new String[] { updateUrl });
	}

	public void checkUpdate(int serverVersionCode, String serverVersionName,
			boolean manually) {
		this.versionCode = serverVersionCode;
		this.versionName = serverVersionName;
		this.manualCheck = manually;

		// A manual check always goes to the network and ignores the cache.
		if (manually) {
			requestUpdate();
		} else {
			UpdateListener listener = listenerRef.get();

			VersionInfo versionInfo = AppPrefs.loadVersionInfo(context);
			// A cached update is reported without contacting the server. Otherwise, if the cached
			// checkTime is today, the "no new version" message is shown. Only an older checkTime
			// triggers a request.
			if (versionInfo.hasUpdate(versionCode)) {
				if (listener != null) {
					listener.onUpdateAvailable(versionInfo);
				}
			} else {
				if (NetUtils.isSameDay(versionInfo.checkTime)) {
					if (listener != null) {
						listener.onMessage(context
								.getString(R.string.version_check_no_new));
					}
				} else {
					requestUpdate();
				}
			}
		}
	}

}
