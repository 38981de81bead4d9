// Stand-in for the Weibo SDK's text object (the SDK is on no registry).
package com.sina.weibo.sdk.api;

public class TextObject {
	public String text;
}
