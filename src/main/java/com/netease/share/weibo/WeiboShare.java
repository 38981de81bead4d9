/*
 * Shares text or a web page card to Weibo through its share SDK. Both share methods build a
 * WeiboMultiMessage and pass it to sendMessage. If the Weibo app was installed when this object
 * was built, the message goes straight to it. Otherwise it goes through web authorization, using a
 * stored access token and a WeiboAuthCallback that saves any new token.
 */
package com.netease.share.weibo;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.utils.Utility;

public class WeiboShare {
	/**
	 * Package-private so WeiboAuthCallback can reach its application context.
	 */
	Activity activity;
	private IWeiboShareAPI api = null;
	private boolean weiboInstalled;

	public WeiboShare(Activity activity, boolean isWebpageInstalled) {
		this.activity = activity;

		this.api = WeiboShareSDK.createWeiboAPI(activity,
				"YOUR_WEIBO_APP_KEY");
		api.registerApp();
		// Checked once here; later installs or removals are not seen.
		weiboInstalled = api.isWeiboAppInstalled();
	}

	private boolean sendMessage(WeiboMultiMessage weiboMessage) {
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		if (weiboInstalled) {
			api.sendRequest(activity, request);
		} else {
			// Without the Weibo app the request goes through web authorization
			AuthInfo authInfo = new AuthInfo(activity,
					"YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "");
			// Without a stored token an empty string is passed, and the callback stores the token
			// that authorization returns for later requests.
			String token = null;
			Oauth2AccessToken accessToken = WeiboTokenStore
					.readToken(activity.getApplicationContext());
			if (accessToken != null) {
				token = accessToken.getToken();
			} else {
				token = "";
			}
			api.sendRequest(activity, request, authInfo, token,
					new WeiboAuthCallback(this));
		}

		// Returns true whatever the send call did.
		return true;
	}

	public void shareText(String text) {
		TextObject textObject = new TextObject();
		textObject.text = text;

		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// 设置文字分享内容
		weiboMessage.textObject = textObject;

		sendMessage(weiboMessage);
	}

	public void shareWebpage(final String title, final String description,
			final String actionUrl, final Bitmap thumb) {
		WebpageObject mediaObject = new WebpageObject();
		// A fresh GUID identifies each shared page.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = description;

		mediaObject.setThumbImage(thumb);
		mediaObject.actionUrl = actionUrl;
		mediaObject.defaultText = "我发现一个好东西，分享出来大家一块瞧瞧吧";

		// 初始化 WeiboMessage 消息对象
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		weiboMessage.mediaObject = mediaObject;

		sendMessage(weiboMessage);
	}
}
