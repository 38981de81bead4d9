/*
 * Loads the nelogin native library when the class initializes; getAESEncryptKey is implemented
 * there.
 */
package com.netease.loginapi.util;

public class NELoginJni {
  static {
    LibraryLoader.loadLibrary("nelogin");
  }

  public static native String getAESEncryptKey();
}
