// Stand-in for the Weibo SDK's message (the SDK is on no registry).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public WebpageObject mediaObject;
}
