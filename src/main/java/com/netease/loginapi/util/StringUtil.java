/*
 * Small string helpers: lenient int parsing, random strings, AES decryption with the key from
 * AccountStore, and splitting query strings into ordered maps.
 */
package com.netease.loginapi.util;

import android.content.Context;

import com.netease.loginapi.AccountStore;
import com.netease.loginapi.LoginLog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;

public class StringUtil {
  public static int parseIntOrDefault(String responseCode) {
    // Non-numeric input, including null, returns -1, which cannot be told apart from a literal
    // "-1".
    int code = -1;
    try {
      code = Integer.parseInt(responseCode);
    } catch (NumberFormatException ignored) {
    }
    return code;
  }

  public static String randomString(int length) {
    StringBuilder builder = new StringBuilder();
    Random random = new Random();
    for (int i = 0; i < length; ++i) {
      // Each char has a code from 0 to 254, and a length of 0 or less yields an empty string.
      builder.append((char) random.nextInt(255));
    }
    return builder.toString();
  }

  /**
   * 如果解密失败，返回null
   */
  public static String decrypt(Context context, String msg) {
    String ret;
    try {
      ret = AesUtil.decrypt(msg, AccountStore.getKey());
    } catch (Exception e) {
      LoginLog.logWarn("StringUtil", LoginLog.toStackString(e));
      ret = null;
    }
    return ret;
  }

  public static HashMap parseQuery(String query, String split) {
    HashMap m = new LinkedHashMap();
    // split() takes a regular expression, so a separator such as "|" needs escaping. Pairs split
    // at the first '=', items with no key are skipped, and a repeated key keeps its first position
    // but takes the last value. Example: "a=1&b=&=x&c" with "&" gives {a=1, b=}.
    String[] keyVale = query.split(split);
    for (String item : keyVale) {
      int idx = item.indexOf("=");
      if (idx > 0) {
        m.put(item.substring(0, idx), item.substring(idx + 1));
      }
    }
    return m;
  }
}
