/*
 * Loads a native library by name through System.loadLibrary.
 */
package com.netease.loginapi.util;

public class LibraryLoader {
  public static void loadLibrary(String name) {
    System.loadLibrary(name);
  }
}
