// Stand-in for the Weibo SDK's share API implementation (the SDK is on no registry). With the
// Weibo app installed a request goes to it in an Intent; without it, web authorization gives a
// token when none is handed in, and the request is sent with that token. It keeps the last
// request and the token it went with.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class WeiboShareAPIImpl implements IWeiboShareAPI {
	private static final String WEIBO_PACKAGE = "com.sina.weibo";

	/** The last request sent, and its token (null when it went to the Weibo app). */
	public static SendMultiMessageToWeiboRequest lastRequest;
	public static String lastToken;

	private final Context context;
	private final String appKey;
	private boolean registered;

	WeiboShareAPIImpl(Context context, String appKey) {
		this.context = context;
		this.appKey = appKey;
	}

	@Override
	public boolean registerApp() {
		registered = true;
		return true;
	}

	@Override
	public boolean isWeiboAppInstalled() {
		try {
			context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
		if (!registered || !isWeiboAppInstalled())
			return false;
		Intent intent = new Intent();
		intent.setPackage(WEIBO_PACKAGE);
		intent.putExtra("_weibo_appKey", appKey);
		intent.putExtra("_weibo_transaction", request.transaction);
		activity.startActivity(intent);
		lastRequest = request;
		lastToken = null;
		return true;
	}

	@Override
	public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request, AuthInfo authInfo,
			String token, WeiboAuthListener listener) {
		if (token == null || token.length() == 0) {
			// Web authorization: the page at authInfo's redirect URL hands back a new token.
			Bundle values = new Bundle();
			values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
			listener.onComplete(values);
			token = values.getString("access_token");
		}
		lastRequest = request;
		lastToken = token;
		return true;
	}
}
