// Stand-in for the YiXin SDK's text message data (the SDK is on no registry).
package im.yixin.sdk.api;

import android.os.Bundle;

import im.yixin.sdk.util.ErrorReporter;
import im.yixin.sdk.util.StringUtil;

public class YXTextMessageData extends MessageData {
	public String text;

	@Override
	public boolean verifyData(CheckResult resultContainer) {
		if (StringUtil.isEmpty(text)) {
			resultContainer.appendError("text is empty");
			ErrorReporter.getInstance().report(YXTextMessageData.class, resultContainer.getErrorMessage());
			return false;
		}
		return true;
	}

	@Override
	void toBundle(Bundle out) {
		out.putString("_yxtextmessagedata_text", text);
	}
}
