// Stand-in for the Weibo SDK's helpers (the SDK is on no registry).
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
