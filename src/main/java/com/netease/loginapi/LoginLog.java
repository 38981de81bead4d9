/*
 * Debug-only logging for the login library. Each method does nothing unless AccountStore.debug is
 * true, and all three levels write at info priority under the caller's tag.
 */
package com.netease.loginapi;

import android.util.Log;

public class LoginLog {
	public static String toStackString(Throwable throwable) {
		String str = "";

		// With debug off the result is an empty string, so callers that append it add nothing.
		// Otherwise it is the exception text followed by one stack frame per line.
		if (AccountStore.debug) {
			StringBuilder builder = new StringBuilder();
			builder.append(throwable.toString()).append("\n");
			StackTraceElement[] stackTrace = throwable
					.getStackTrace();
			int i = stackTrace.length;
			for (int j = 0; j < i; ++j) {
				StackTraceElement element = stackTrace[j];
				builder.append(element.toString())
						.append("\n");
			}
			str = builder.toString();
		}

		return str;
	}

	public static void logInfo(String tag, String message) {
		if (AccountStore.debug)
			Log.i(tag, message);
	}

	public static void logDebug(String tag, String message) {
		if (AccountStore.debug)
			Log.i(tag, message);
	}

	public static void logWarn(String tag, String message) {
		if (AccountStore.debug)
			Log.i(tag, message);
	}
}
