// Stand-in for the YiXin SDK's logger (the SDK is on no registry).
package im.yixin.sdk.util;

import android.util.Log;

public class Logger {
	public static void error(Class source, String message) {
		Log.e(source.getSimpleName(), message);
	}
}
