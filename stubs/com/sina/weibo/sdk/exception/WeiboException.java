// Stand-in for the Weibo SDK's exception type (the SDK is on no registry).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
