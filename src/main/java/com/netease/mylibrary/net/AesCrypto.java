/*
 * Converts between plaintext and hex-encoded AES ciphertext. Both public methods turn the hex key
 * into bytes with hexToBytes and run an AES/ECB/PKCS5Padding cipher. encrypt hex-encodes its
 * output through toHex and appendHex, while decrypt hex-decodes its input before deciphering. Any
 * exception is printed and reported to the caller as null.
 */
package com.netease.mylibrary.net;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES算法实现
 */
public class AesCrypto {

	/**
	 * 解密
	 * 
	 * @param key
	 *            密钥
	 * @param data
	 *            需要解密的数据（16进制字符串）
	 * @return 解密后的字符串，失败则返回null
	 */
	public static String decrypt(String key, String data) {
		try {
			byte[] encrypted = hexToBytes(data);
			// The hex key must decode to a length AES accepts: 16, 24 or 32 bytes, that is 32, 48
			// or 64 hex characters. Any other length makes init throw, and the method returns
			// null.
			SecretKeySpec keySpec = new SecretKeySpec(hexToBytes(key), "AES");
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] decrypted = cipher.doFinal(encrypted);
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	private static String toHex(byte[] buf) {
		if (buf == null)
			return "";
		StringBuffer result = new StringBuffer(2 * buf.length);
		for (int i = 0; i < buf.length; i++) {
			appendHex(result, buf[i]);
		}
		return result.toString();
	}

	private static void appendHex(StringBuffer sb, byte b) {
		String HEX = "0123456789ABCDEF";
		// Writes the high nibble, then the low nibble. Masking after the shift removes sign
		// extension, so (byte)0xA5 gives "A5".
		sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
	}

	private static byte[] hexToBytes(String hex) {
		// Two characters make each byte, and length/2 rounds down, so "ABC" gives the single byte
		// 0xAB. A non-hex pair throws NumberFormatException, which the callers' catch turns into
		// null.
		byte[] bts = new byte[hex.length() / 2];
		for (int i = 0; i < bts.length; i++) {
			bts[i] = (byte) Integer.valueOf(hex.substring(2 * i, 2 * i + 2), 16)
					.intValue();
		}
		return bts;
	}

	/**
	 * 加密
	 * 
	 * @param key
	 *            密钥
	 * @param content
	 *            需要加密的内容
	 * @return 返回加密后的16进制字符串
	 */
	public static String encrypt(String key, String content) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			SecretKeySpec keySpec = new SecretKeySpec(hexToBytes(key), "AES");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
			// Encodes with the platform default charset, which is UTF-8 on Android. That matches
			// the UTF-8 decoding in decrypt.
			byte[] encrypted = cipher.doFinal(content.getBytes());
			return toHex(encrypted);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
