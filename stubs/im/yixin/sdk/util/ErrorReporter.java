// Stand-in for the YiXin SDK's error reporter (the SDK is on no registry): writes the errors to
// the log.
package im.yixin.sdk.util;

import android.util.Log;

public class ErrorReporter {
	private static final ErrorReporter instance = new ErrorReporter();

	public static ErrorReporter getInstance() {
		return instance;
	}

	public void report(Class source, String error) {
		Log.e(source.getSimpleName(), error);
	}

	public void report(Class source, Class dataClass, String error) {
		Log.e(source.getSimpleName(), dataClass.getSimpleName() + ": " + error);
	}
}
