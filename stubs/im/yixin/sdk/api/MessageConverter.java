// Stand-in for the YiXin SDK's message converter (the SDK is on no registry): a YXMessage as the
// Bundle that goes to the YiXin app.
package im.yixin.sdk.api;

import android.os.Bundle;

public class MessageConverter {
	public static Bundle convert(YXMessage message) {
		Bundle out = new Bundle();
		out.putString("_yxmessage_title", message.title);
		out.putString("_yxmessage_description", message.description);
		out.putByteArray("_yxmessage_thumbdata", message.thumbData);
		out.putString("_yxmessage_comment", message.comment);
		out.putString("_yxmessage_dataclass", message.messageData.getClass().getName());
		message.messageData.toBundle(out);
		return out;
	}
}
