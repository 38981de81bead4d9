/*
 * Wraps android.util.Log with one process-wide threshold, INFO at first. A call prints only when
 * the threshold is at or below its priority, so d() stays silent until setLevel(Log.DEBUG).
 */
package com.netease.pushservice.utils;

import android.util.Log;

public class LogUtil {

	private static int level = Log.INFO;

	public static String makeLogTag(Class cls) {
		// For example, "PushService_FileUtil".
		return "PushService_" + cls.getSimpleName();
	}

	public static void setLevel(int level) {
		LogUtil.level = level;
	}

	public static void d(String tag, String msg) {
		if (level <= Log.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (level <= Log.DEBUG) {
			Log.d(tag, msg, tr);
		}
	}

	public static void i(String tag, String msg) {
		if (level <= Log.INFO) {
			Log.i(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (level <= Log.ERROR) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (level <= Log.ERROR) {
			Log.e(tag, msg, tr);
		}
	}
}
