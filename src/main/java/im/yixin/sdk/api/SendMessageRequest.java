/*
 * A command-type-1 request that carries a YXMessage and a target scene; toBundle adds the
 * converted message and the scene after the base fields.
 */
package im.yixin.sdk.api;

import android.os.Bundle;

/**
 * 请求IM发送多媒体信息
 */
public class SendMessageRequest extends BaseRequest {

	/** 易信消息体 */
	public YXMessage message;
	/** 请求IM发送到哪里 */
	public int scene;

	@Override
	public int getCommandType() {
		return 1;
	}

	@Override
	public void toBundle(Bundle out) {
		super.toBundle(out);
		out.putAll(MessageConverter.convert(message));
		out.putInt("_yxapi_sendmessagetoyx_req_scene", scene);
	}

	@Override
	public final boolean verify(CheckResult out) {
		// Fails outright when message is null; otherwise the message's own checks decide.
		return message != null && message.verifyData(out);
	}
}
