/*
 * Hashes a string's default-charset bytes with MD5 and returns the digest as lowercase hex. Any
 * exception, such as one from a null input, is logged and yields null.
 */
package com.netease.loginapi.util;

import com.netease.loginapi.LoginLog;

import java.security.MessageDigest;

public class Md5Util {
  private static final  String tag = Md5Util.class.getSimpleName();

  public static String md5(String srcString) {
    String resultString = null;
    try {
      byte[] bytes = srcString.getBytes();
      MessageDigest md = MessageDigest.getInstance("MD5");
      byte[] md5bytes = md.digest(bytes);
      StringBuffer hexValue = new StringBuffer();
      for(int i = 0; i < md5bytes.length; i++){
        int val =  md5bytes[i] & 0xff;
        // Padding single-digit values gives two characters per byte, so the 16-byte digest always
        // becomes 32 characters; for example, 0x0A appends "0a".
        if(val < 16){
          hexValue.append("0");
        }
        hexValue.append(Integer.toHexString(val));
      }
      resultString = hexValue.toString();

    } catch (Exception e) {
      LoginLog.logWarn(tag, LoginLog.toStackString(e));
    }
    return resultString;
  }
}
