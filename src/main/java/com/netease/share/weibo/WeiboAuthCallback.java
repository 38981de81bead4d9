/*
 * Receives the result of the web authorization started by WeiboShare. On success it parses an
 * access token from the returned bundle and stores it through the application context; errors are
 * only printed and cancellation does nothing.
 */
package com.netease.share.weibo;

import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

class WeiboAuthCallback implements WeiboAuthListener {
	final WeiboShare owner;

	WeiboAuthCallback(WeiboShare owner) {
		this.owner = owner;
	}

	@Override
	public void onComplete(Bundle values) {
		// 从 Bundle 中解析 Token
		Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
		WeiboTokenStore.saveToken(owner.activity.getApplicationContext(), accessToken);
	}

	@Override
	public void onWeiboException(WeiboException e) {
		e.printStackTrace();
	}

	@Override
	public void onCancel() {
	}

}
