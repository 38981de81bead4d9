package com.netease.share.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the token from Weibo web authorization in the preferences, for the shares after it.
 */
public class WeiboTokenStore {
	private static final String PREFS_NAME = "weibo_token";
	private static final String KEY_TOKEN = "access_token";

	public static void saveToken(Context context, Oauth2AccessToken accessToken) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_TOKEN, accessToken.getToken()).commit();
	}

	/**
	 * @return the saved token, or null when none is saved
	 */
	public static Oauth2AccessToken readToken(Context context) {
		String token = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(KEY_TOKEN, null);
		return token == null ? null : new Oauth2AccessToken(token);
	}
}
