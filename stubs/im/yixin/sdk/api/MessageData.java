// Stand-in for the YiXin SDK's message data base type (the SDK is on no registry): the base of
// YXTextMessageData and YXWebPageMessageData.
package im.yixin.sdk.api;

import android.os.Bundle;

public abstract class MessageData {
	public abstract boolean verifyData(CheckResult resultContainer);

	abstract void toBundle(Bundle out);
}
