package com.netease.share.yixin;

import android.content.Context;
import android.graphics.Bitmap;

import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.api.c_2;
import im.yixin.sdk.api.g;
import im.yixin.sdk.api.h;
import im.yixin.sdk.c.a_2;

public class YiXinShare {
	private c_2 api;

	public YiXinShare(Context cxt) {
		api = h.a(cxt, "YOUR_YIXIN_APP_ID");

		api.a();
	}

	private String buildTransaction(final String type) {
		// Same id scheme as the WeChat share: the type plus the current milliseconds, so ids
		// repeat within one millisecond.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void shareWebpage(final String title, final String description,
			final String url, final Bitmap thumb,
			final boolean isSharedToTimeline) {
		// Unlike the WeChat share, nothing checks that the app is installed before sending.
		YXWebPageMessageData webpage = new YXWebPageMessageData();
		webpage.webPageUrl = url;

		YXMessage msg = new YXMessage(webpage);
		msg.title = title;
		msg.description = description;
		msg.thumbData = a_2.a(thumb, false);

		// 发送消息
		g req = new g();
		req.a = buildTransaction("webpage");
		req.b = msg;
		// 1 when sharing to the timeline, 0 otherwise.
		req.c = isSharedToTimeline ? 1 : 0;

		api.a(req);
	}

	public void shareText(String text, boolean isSharedToTimeline) {
		YXTextMessageData yxTextMessageData = new YXTextMessageData();
		yxTextMessageData.text = text;

		// 分享基本的数据对象。
		YXMessage yxMessage = new YXMessage();
		yxMessage.messageData = yxTextMessageData;
		yxMessage.description = text;

		// 你需要分享一个req请求到易信
		g req = new g();
		req.a = buildTransaction("text");
		req.b = yxMessage;
		req.c = isSharedToTimeline ? 1 : 0;

		api.a(req);
	}
}
