/*
 * AES in ECB mode with PKCS5 padding, where keys and ciphertexts travel as hex strings.
 * generateKey gives 32 uppercase hex digits for a 128-bit key, encrypt hex-encodes the cipher
 * output, and decrypt reverses both steps. Each public crypto method catches any exception, logs
 * it and returns null, and that includes a null key failing inside fromHex.
 */
package com.netease.loginapi.util;

import com.netease.loginapi.LoginLog;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密、解密方法
 */
public class AesUtil {
  /**
   * 生成AES密钥
   */
  public static String generateKey() {
    String key = null;
    try {
      KeyGenerator kgen = KeyGenerator.getInstance("AES");

      kgen.init(128);

      SecretKey skey = kgen.generateKey();

      byte[] raw = skey.getEncoded();

      key = toHex(raw);
    } catch (Exception e) {
      LoginLog.logWarn("AESUtil", LoginLog.toStackString(e));
    }
    return key;
  }

  /**
   * AES 加密
   */
  public static String encrypt(String plainText, String key) {
    String message = null;
    try {
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");

      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fromHex(key), "AES"));

      // Text is encoded with the platform default charset. Output is padded to whole 16-byte
      // blocks, so 5 bytes become 32 hex digits and 16 bytes become 64.
      byte[] plainBytes = cipher.doFinal(plainText.getBytes());
      message = AesUtil.toHex(plainBytes);
    } catch (Exception e) {
      LoginLog.logWarn("AESUtil", LoginLog.toStackString(e));
    }

    return message;
  }

  static private String toHex(byte[] buf) {
    if (buf == null) {
      return "";
    }
    StringBuffer result = new StringBuffer(2 * buf.length);
    for (int i = 0; i < buf.length; i++) {
      appendHexByte(result, buf[i]);
    }
    return result.toString();
  }

  private static void appendHexByte(StringBuffer result, byte b) {
    final String HEX = "0123456789ABCDEF";
    // The shift sign-extends negative bytes, so both nibbles are masked. For example, 0xAB gives
    // high 0xA and low 0xB and is written as "AB".
    byte high = (byte) (b >> 4);
    byte low = (byte) (b & 0xF);
    result.append(HEX.charAt(high & 0xF)).append(HEX.charAt(low & 0xF));
  }

  public static byte[] fromHex(String hexString) {
    // Accepts either letter case, and an odd trailing digit is ignored. A pair such as "FF"
    // becomes byte -1 through byteValue().
    byte[] encrypted = new byte[hexString.length() / 2];
    for (int i = 0; i < encrypted.length; i++) {
      encrypted[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
    }
    return encrypted;
  }

  public static String decrypt(String encrypted, String key) {
    String message = null;
    try {
      byte[] encrypt_buf = fromHex(encrypted);
      Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fromHex(key), "AES"));

      byte[] plainBytes = cipher.doFinal(encrypt_buf);
      message = new String(plainBytes, "UTF-8");
    } catch (Exception e) {
      LoginLog.logWarn("AESUtil", LoginLog.toStackString(e));
    }
    return message;
  }
}
