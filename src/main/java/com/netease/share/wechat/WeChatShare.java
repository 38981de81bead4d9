/*
 * Shares web pages and plain text to WeChat chats or Moments through the WeChat SDK. The
 * constructor creates the API handle and registers the app only when WeChat is installed;
 * otherwise it shows a toast. Each share method checks installation again and does nothing when
 * the app is missing.
 */
package com.netease.share.wechat;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.netease.qiannvhelper.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * @Description 微信分享
 */
public class WeChatShare {
	private IWXAPI api;

	public WeChatShare(Context activity) {
		this.api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
		if (this.api.isWXAppInstalled()) {
			this.api.registerApp("YOUR_WECHAT_APP_ID");
		} else {
			Toast.makeText(activity, R.string.toast_no_weixin,
					Toast.LENGTH_SHORT).show();
		}
	}

	private String buildTransaction(final String type) {
		// Tags each request with its type followed by the current millisecond count, or just the
		// count when type is null.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	public void shareWebpage(final String title, final String description,
			final String webpageUrl, final Bitmap bitmap,
			final boolean isSharedToTimeline) {
		if (this.api.isWXAppInstalled()) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webpageUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);

			// The thumbnail is PNG-encoded without recycling the bitmap, so the caller still owns
			// it.
			msg.title = title;
			msg.description = description;
			// 设置缩略图
			msg.thumbData = ImageUtils.toPngBytes(bitmap, false);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// true sends to the timeline, false to a single chat.
			req.scene = isSharedToTimeline ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}

	public void shareText(String text, boolean isSharedToTimeline) {
		if (api.isWXAppInstalled()) {
			WXTextObject obj = new WXTextObject();
			obj.text = text;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = obj;
			msg.description = text;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			req.scene = isSharedToTimeline ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			api.sendReq(req);
		}
	}
}
