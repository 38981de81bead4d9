// Stand-in for the YiXin SDK's bitmap helper (the SDK is on no registry).
package im.yixin.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {
	/** The decoded image, or null when the bytes are not one. */
	public static Bitmap decode(byte[] data) {
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
