/*
 * Holds a message's title, description, thumbnail, comment and payload, with a JSON form for
 * logging and a verification pass. verifyData runs its checks in a fixed order and stops at the
 * first failure. It appends the reason to the result container and reports it before returning
 * false. Only when every local check passes does the payload verify itself.
 */
package im.yixin.sdk.api;

import org.json.JSONException;
import org.json.JSONObject;
import im.yixin.sdk.util.BitmapUtil;
import im.yixin.sdk.util.ErrorReporter;
import im.yixin.sdk.util.Logger;

/**
 * 易信消息对象
 */
public final class YXMessage {
	/** 消息内容的版本信息 */
	int version = 100;
	/** 消息内容的标题 */
	public String title;
	/** 消息内容的描述 */
	public String description;
	/** 消息图片数据 */
	public byte[] thumbData;
	/** 消息内容的具体内容 */
	public MessageData messageData;
	/** 消息评论内容 */
	public String comment;

	public YXMessage() {
	}

	public YXMessage(MessageData data) {
		messageData = data;
	}

	/**
	 * 生成日志字符串
	 */
	public String toJson4Log() {
		// Stays empty if building the JSON throws, so callers get "" rather than an exception.
		String ret = "";
		try {
			JSONObject builder = new JSONObject();
			builder.put("version", version);
			builder.put("title", title);
			builder.put("description", description);
			// Thumbnail bytes and payload are left out of the log form.
			builder.put("comment", comment);
			ret = builder.toString();
		}
		catch (JSONException e) {
			Logger.error(YXMessage.class, "toJson4Log error " + e.getMessage());
		}
		return ret;
	}

	/**
	 * 验证数据
	 * 
	 * @param resultContainer
	 *            检测结果容器
	 * @return 验证结果
	 */
	public boolean verifyData(CheckResult resultContainer) {
		if (messageData == null) {
			resultContainer.appendError("messageData is null");
			ErrorReporter.getInstance().report(YXMessage.class, resultContainer.getErrorMessage());
			return false;
		}
		// The size check runs before decoding, so oversized thumbnails are rejected without being
		// decoded; exactly 65536 bytes still passes.
		if (thumbData != null && thumbData.length > 65536) {
			resultContainer.appendError("thumbData.length " + thumbData.length + ">65536");
			// From here on, reports can name the payload class because messageData was shown to be
			// non-null above.
			ErrorReporter.getInstance().report(YXMessage.class, messageData.getClass(), resultContainer.getErrorMessage());
			return false;
		}
		if (thumbData != null) {
			if (BitmapUtil.decode(thumbData) == null) {
				resultContainer.appendError("thumbData is not an image");
				ErrorReporter.getInstance().report(YXMessage.class, messageData.getClass(), resultContainer.getErrorMessage());
				return false;
			}
		}
		// Lengths count UTF-16 chars, so a 513-char title fails while 512 passes.
		if (title != null && title.length() > 512) {
			resultContainer.appendError("title.length " + title.length() + ">512");
			ErrorReporter.getInstance().report(YXMessage.class, messageData.getClass(), resultContainer.getErrorMessage());
			return false;
		}
		if (description != null && description.length() > 1024) {
			resultContainer.appendError("description.length " + description.length() + ">1024");
			ErrorReporter.getInstance().report(YXMessage.class, messageData.getClass(), resultContainer.getErrorMessage());
			return false;
		}
		// The overall result is the payload's own verification.
		return messageData.verifyData(resultContainer);
	}
}
