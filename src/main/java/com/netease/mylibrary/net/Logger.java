/*
 * Static logging hooks that the HTTP, bridge and update classes call to trace URLs and responses.
 */
package com.netease.mylibrary.net;

// 日志输出已停用，调用不产生任何输出
public final class Logger {

	public static void log(String message) {
	}

	public static void logWithTag(String tag, String message) {
	}
}
