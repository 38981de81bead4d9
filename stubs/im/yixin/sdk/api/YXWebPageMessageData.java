// Stand-in for the YiXin SDK's web page message data (the SDK is on no registry).
package im.yixin.sdk.api;

import android.os.Bundle;

import im.yixin.sdk.util.ErrorReporter;
import im.yixin.sdk.util.StringUtil;

public class YXWebPageMessageData extends MessageData {
	public String webPageUrl;

	@Override
	public boolean verifyData(CheckResult resultContainer) {
		if (StringUtil.isEmpty(webPageUrl)) {
			resultContainer.appendError("webPageUrl is empty");
			ErrorReporter.getInstance().report(YXWebPageMessageData.class, resultContainer.getErrorMessage());
			return false;
		}
		return true;
	}

	@Override
	void toBundle(Bundle out) {
		out.putString("_yxwebpagemessagedata_webpageurl", webPageUrl);
	}
}
