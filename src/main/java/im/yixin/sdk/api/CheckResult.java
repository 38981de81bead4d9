/*
 * Holds the outcome of checking a request: the request and target class under check, a growing
 * error message and an optional cause. Errors accumulate through appendError, and the getters walk
 * from the request to its message and then to the message's data or thumbnail. Each getter returns
 * null at the first missing link, or when the request is not a SendMessageRequest.
 */
package im.yixin.sdk.api;

import im.yixin.sdk.util.StringUtil;

/**
 * 检测结果
 */
public class CheckResult {
	/** 出错的目标类 */
	public Class targetClass;
	/** 检测来源请求 */
	public BaseRequest request;
	/** 出错异常 */
	public Throwable cause;
	public byte[] thumbData;
	/** 额外字节数组 */
	public byte[] extraBytes;
	/** 错误信息 */
	private String errorMessage = "";
	public String sessionId, secret, appName = "", appVersion = "", url, language = "";
	public boolean debug = false;

	public CheckResult(BaseRequest src, Class targetClass) {
		this.request = src;
		this.targetClass = targetClass;
	}

	public CheckResult(Class targetClass, String error, Throwable cause) {
		this.targetClass = targetClass;
		this.errorMessage = error;
		this.cause = cause;
	}

	/**
	 * @return 错误信息
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * 添加错误信息
	 * 
	 * @param err
	 *            要添加的错误信息
	 */
	public void appendError(String err) {
		if (!StringUtil.isEmpty(err)) {
			// Non-empty parts are joined with " | ", so appending "a" and then "b" gives "a | b";
			// an empty err leaves the message unchanged.
			errorMessage = (StringUtil.isEmpty(errorMessage) ? "" : (errorMessage + " | ")) + err;
		}
	}

	/**
	 * 获取请求数据源
	 * 
	 * @return 源请求
	 */
	public SendMessageRequest getSourceRequest() {
		return request != null && request instanceof SendMessageRequest ? (SendMessageRequest) request : null;
	}

	/**
	 * 快速获取YXMessage
	 * 
	 * @return 易信消息
	 */
	public YXMessage getYXMessage() {
		SendMessageRequest req = getSourceRequest();
		return req != null ? req.message : null;
	}

	/**
	 * 快速获取MessageData
	 * 
	 * @return 消息内容具体内容
	 */
	public MessageData getMessageData() {
		YXMessage msg = getYXMessage();
		return msg != null ? msg.messageData : null;
	}

	/**
	 * 快速获取缩略图数据
	 * 
	 * @return 图片数据
	 */
	public byte[] getThumbData() {
		// Reads the source message's thumbnail, not this object's own thumbData field.
		YXMessage msg = getYXMessage();
		return msg != null ? msg.thumbData : null;
	}
}
