/*
 * RSA helpers using PKCS#1 padding for encryption and SHA256withRSA for signatures. Keys arrive as
 * hex of their encoded bytes: PKCS#8 for private keys and X.509 for public keys. Ciphertexts and
 * signatures travel as Base64 with DEFAULT flags, so encoded output contains line breaks.
 * encryptRsa and decryptRsa pass failures to the caller as exceptions, whereas sign returns null
 * and verifySignature returns false after logging.
 */
package com.netease.loginapi.util;

import android.util.Base64;

import com.netease.loginapi.LoginLog;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaUtil {

  private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5',
      '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

  public static String decryptRsa(String encrypt, String privateKey) throws InvalidKeyException, NoSuchAlgorithmException,
    InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

    // Both the Base64 input and the trimmed hex key are decoded before the cipher is built. The
    // plaintext bytes are turned back into text with the platform default charset.
    byte[] util = Base64.decode(encrypt, Base64.DEFAULT);

    byte[] buf = hexToBytes(privateKey.trim());

    //使用PKCS8EncodedKeySpec
    PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(buf);
    KeyFactory keyf = KeyFactory.getInstance("RSA");
    PrivateKey priKey = keyf.generatePrivate(priPKCS8);

    Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
    cipher.init(Cipher.DECRYPT_MODE, priKey);

    return new String(cipher.doFinal(util));
  }

  public static String encryptRsa(byte[] plainText, String publickey) throws
      InvalidKeyException, NoSuchAlgorithmException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
      NoSuchPaddingException {
    // trim() drops surrounding whitespace, so a key with a trailing newline still decodes.
    byte[] buf = hexToBytes(publickey.trim());
    X509EncodedKeySpec priPKCS8 = new X509EncodedKeySpec(buf);
    KeyFactory keyf = KeyFactory.getInstance("RSA");
    PublicKey publicKey = keyf.generatePublic(priPKCS8);

    Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
    cipher.init(Cipher.ENCRYPT_MODE, publicKey);

    byte[] baA = cipher.doFinal(plainText);
    return Base64.encodeToString(baA, Base64.DEFAULT);
  }


  public static boolean verifySignature(String publickey, String signature, String content) {
    try {
      Signature sig = Signature.getInstance("SHA256withRSA");
      byte[] buf = hexToBytes(publickey.trim());

      X509EncodedKeySpec priPKCS8 = new X509EncodedKeySpec(buf);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      PublicKey pub = keyFactory.generatePublic(priPKCS8);
      sig.initVerify(pub);
      // Content is hashed as its default-charset bytes, so the signer and verifier must encode it
      // the same way.
      byte[] msg = content.getBytes();
      sig.update(msg);
      byte[] sigByte = Base64.decode(signature, Base64.DEFAULT);

      return sig.verify(sigByte);
    } catch (Exception e) {
      // Any parse, key, decode or verify error is treated as a failed check.
      LoginLog.logWarn("NetEaseSignUtil", LoginLog.toStackString(e));

      return false;
    }
  }

  public static final byte[] hexToBytes(String hexString) {
    // Takes two hex digits per byte in either case, and an odd trailing digit is dropped. The pair
    // "ff" becomes -1 after the cast, and a non-hex pair throws NumberFormatException.
    byte[] result = new byte[hexString.length() / 2];

    for (int i = 0; i < result.length; i++) {
      result[i] = (byte)Integer
          .parseInt(hexString.substring(i * 2, i * 2 + 2), 16);
    }
    return result;
  }

  public static String sign(String privateKey, String content){
    String result = null;
    try {
      Signature sig = Signature.getInstance("SHA256withRSA");
      byte[] buf = hexToBytes(privateKey.trim());
      PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(buf);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      RSAPrivateKey priKey = (RSAPrivateKey) keyFactory.generatePrivate(priPKCS8);
      sig.initSign(priKey);
      sig.update(content.getBytes());
      byte[] signed = sig.sign();
      result = Base64.encodeToString(signed, Base64.DEFAULT);
    } catch (Exception e) {
      LoginLog.logWarn("NetEaseSignUtil", LoginLog.toStackString(e));
    }
    return result;
  }



}
