/*
 * Keeps the login library's account values as strings in the "NELoginConfig" shared preferences.
 * Every getter and setter goes through getValue and putValue. Keys listed by isEncryptedKey are
 * AES-encrypted with a key fetched from NELoginJni when the class loads; other keys are stored as
 * given. The preferences come from the LoginApiHolder instance's context, so that instance must
 * exist before any accessor runs. LoginApiImpl reads locationEnabled and LoginLog reads debug.
 */
package com.netease.loginapi;

import android.content.SharedPreferences;

import com.netease.loginapi.util.AesUtil;
import com.netease.loginapi.util.NELoginJni;

public class AccountStore {
	public static boolean locationEnabled = true;
	public static boolean debug = false;
	private static final String tag = AccountStore.class.getSimpleName();

	private static final String encryptKey = NELoginJni.getAESEncryptKey();

	/**
	 * Removes only the session fields. id, key, product, the server and client key entries and
	 * access_token stay, so isAccountMissing is still false afterwards.
	 */
	public static void clear() {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.remove("appsid");
		editor.remove("token");
		editor.remove("mobile");
		editor.remove("flag_pass");
		editor.remove("username");
		editor.remove("ssn");
		editor.commit();
		LoginLog.logDebug(tag, "account info cleared!");
	}

	public static String getId() {
		return getValue("id");
	}

	public static String getKey() {
		return getValue("key");
	}

	public static String getClientPrivateKey() {
		return getValue("client_private_key");
	}

	public static String getProduct() {
		return getValue("product");
	}

	public static String getServerPublicKey() {
		return getValue("server_public_key");
	}

	public static String getToken() {
		return getValue("token");
	}

	public static String getUsername() {
		return getValue("username");
	}

	/**
	 * True when the id or the key is absent or cannot be decrypted, since getValue returns null in
	 * both cases; LoginApiImpl then runs initMobApp first.
	 */
	public static boolean isAccountMissing() {
		return getId() == null || getKey() == null;
	}

	/**
	 * access_token is not in the encrypted list, so it is written exactly as passed.
	 */
	public static void setAccessToken(String accessToken) {
		putValue("access_token", accessToken);
	}

	public static void setClientPrivateKey(String clientPrivateKey) {
		putValue("client_private_key", clientPrivateKey);
	}

	public static void setFlagPass(String flagPass) {
		putValue("flag_pass", flagPass);
	}

	public static void setId(String id) {
		putValue("id", id);
	}

	public static void setKey(String key) {
		putValue("key", key);
	}

	public static void setProduct(String product) {
		putValue("product", product);
	}

	public static void setServerPublicKey(String serverPublicKey) {
		putValue("server_public_key", serverPublicKey);
	}

	public static void setToken(String token) {
		putValue("token", token);
	}

	public static void setUsername(String username) {
		putValue("username", username);
	}

	private static SharedPreferences getPrefs() {
		return LoginApiHolder.getInstance().getContext()
				.getSharedPreferences("NELoginConfig", 0);
	}

	/**
	 * A missing key returns null. An encrypted value that fails to decrypt is logged and also
	 * returned as null, so callers cannot tell the two apart.
	 */
	private static String getValue(String key) {
		String encryptedData = getPrefs().getString(key, null);
		if (encryptedData != null) {
			if (isEncryptedKey(key)) {
				try {
					encryptedData = AesUtil.decrypt(encryptedData, encryptKey);
				} catch (Exception e) {
					LoginLog.logInfo(tag, "get " + key + " fail: "
							+ LoginLog.toStackString(e));
					encryptedData = null;
				}
			}
		} else {
			encryptedData = null;
		}
		return encryptedData;
	}

	// keys whose values are stored AES-encrypted
	private static boolean isEncryptedKey(String key) {
		return "id".equals(key) || "key".equals(key)
				|| "appsid".equals(key) || "token".equals(key)
				|| "server_public_key".equals(key)
				|| "client_private_key".equals(key) || "ssn".equals(key);
	}

	/**
	 * If encryption throws, nothing is written and any earlier value for that key stays. commit
	 * writes synchronously, so the value is stored before the method returns.
	 */
	private static void putValue(String key, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		if (isEncryptedKey(key)) {
			try {
				value = AesUtil.encrypt(value, encryptKey);
			} catch (Exception e) {
				LoginLog.logWarn(tag, "store " + key + " fail: "
						+ LoginLog.toStackString(e));
				return;
			}
		}

		editor.putString(key, value);
		editor.commit();
	}
}
