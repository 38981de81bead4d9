// Stand-in for the YiXin SDK's string helper (the SDK is on no registry).
package im.yixin.sdk.util;

public class StringUtil {
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
