/*
 * Shares web pages and plain text through the Yixin SDK. The constructor creates and registers the
 * API handle. Unlike the WeChat share class, neither share method checks whether the app is
 * installed before sending.
 */
package com.netease.share.yixin;

import android.content.Context;
import android.graphics.Bitmap;

import com.netease.share.wechat.ImageUtils;

import im.yixin.sdk.api.SendMessageRequest;
import im.yixin.sdk.api.YXApi;
import im.yixin.sdk.api.YXApiFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;

public class YiXinShare {
	private YXApi api;

	public YiXinShare(Context cxt) {
		api = YXApiFactory.createYXApi(cxt, "YOUR_YIXIN_APP_ID");

		api.registerApp();
	}

	/**
	 * Same tag as in WeChatShare: the type followed by the current millisecond count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void shareWebpage(final String title, final String description,
			final String url, final Bitmap thumb,
			final boolean isSharedToTimeline) {
		YXWebPageMessageData webpage = new YXWebPageMessageData();
		webpage.webPageUrl = url;

		YXMessage msg = new YXMessage(webpage);
		msg.title = title;
		msg.description = description;
		// PNG-encoded without recycling the bitmap, so the caller keeps ownership.
		msg.thumbData = ImageUtils.toPngBytes(thumb, false);

		// 发送消息
		SendMessageRequest req = new SendMessageRequest();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Scene 1 is sent for timeline sharing and 0 otherwise.
		req.scene = isSharedToTimeline ? 1 : 0;

		api.sendRequest(req);
	}

	public void shareText(String text, boolean isSharedToTimeline) {
		YXTextMessageData yxTextMessageData = new YXTextMessageData();
		yxTextMessageData.text = text;

		// 分享基本的数据对象。
		YXMessage yxMessage = new YXMessage();
		yxMessage.messageData = yxTextMessageData;
		yxMessage.description = text;

		// 你需要分享一个req请求到易信
		SendMessageRequest req = new SendMessageRequest();
		req.transaction = buildTransaction("text");
		req.message = yxMessage;
		req.scene = isSharedToTimeline ? 1 : 0;

		api.sendRequest(req);
	}
}
