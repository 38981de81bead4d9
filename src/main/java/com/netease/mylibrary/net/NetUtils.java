/*
 * Static helpers for the networking classes, sharing no state. They read and write private app
 * files as strings and produce MD5 hex digests. They also append URL-encoded query parameters from
 * a map or a KeyValue list, compare a timestamp with today, check the current process name and
 * test connectivity. UpdateChecker uses buildUrlFromMap, isSameDay and isNetworkAvailable.
 */
package com.netease.mylibrary.net;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mylibrary.params.KeyValue;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetUtils {
	/**
	 * 从应用内部文件读取信息
	 * 
	 * @param context
	 * @param fileName
	 *            文件名
	 * @return 文件不存在则返回空字符串
	 */
	public static String readInternalFile(Context context, String fileName)
			throws IOException {
		// Reads the whole file in 1 KB chunks. A missing file returns "" instead of throwing.
		// Other I/O errors propagate after the finally block has closed both streams.
		FileInputStream inputStream = null;
		ByteArrayOutputStream outputStream = null;
		try {
			inputStream = context.openFileInput(fileName);
			outputStream = new ByteArrayOutputStream();
			byte buffer[] = new byte[1024];
			int len = -1;

			while ((len = inputStream.read(buffer)) != -1) {
				outputStream.write(buffer, 0, len);
			}
			// Decodes the collected bytes with the platform default charset.
			return outputStream.toString();
		} catch (FileNotFoundException e) {
			return "";
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
		}
	}

	public static String md5(String str) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(str.getBytes());
			byte[] result = digest.digest();

			StringBuilder hexString = new StringBuilder();
			for (int i = 0; i < result.length; i++) {
				// Masking with 0xFF keeps negative bytes positive, and a single digit gets a
				// leading zero. Each byte therefore gives two lowercase hex digits, for example
				// 0x0A becomes "0a", and the result is 32 characters long.
				String v = Integer.toHexString(result[i] & 0xFF);
				if (v.length() == 1) {
					hexString.append("0");
					hexString.append(v);
				} else {
					hexString.append(v);
				}
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the MD5 algorithm is unavailable.
		return "";
	}

	/**
	 * 合并参数到url
	 * 
	 * @param originalUrl
	 * @param paramsMap
	 * @return 合并参数后的url
	 */
	public static String buildUrlFromMap(String originalUrl,
			Map paramsMap) {
		StringBuilder urlBuilder = new StringBuilder(
				originalUrl);

		// url没有参数
		if (!originalUrl.contains("?")) {
			urlBuilder.append("?");
		}
		// url有参数，且不以"?"结尾
		else if (!originalUrl.endsWith("?")) {
			urlBuilder.append("&");
		}

		// 合并参数
		for (Object object : paramsMap.entrySet()) {
			@SuppressWarnings("unchecked")
			Map.Entry<String, String> entry = (Map.Entry<String, String>) object;
			String key = entry.getKey();
			String value = entry.getValue();

			// Skips entries with an empty or null key or a null value. An empty value still
			// produces "key=".
			if (!TextUtils.isEmpty(key) && value != null) {
				// The second argument of Uri.encode lists extra characters to leave unencoded; it
				// is not a charset. Uri.encode encodes with UTF-8 either way.
				urlBuilder.append(Uri.encode(key, "utf-8"));
				urlBuilder.append("=");
				urlBuilder.append(Uri.encode(value, "utf-8"));
				urlBuilder.append("&");
			}
		}
		// url以&结尾，则删除尾部的&
		if (urlBuilder.charAt(urlBuilder.length() - 1) == '&') {
			urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		}
		// 参数为空，删除尾部的?
		if (urlBuilder.charAt(urlBuilder.length() - 1) == '?') {
			urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		}
		return urlBuilder.toString();
	}
	
	/**
	 * 合并list参数到url
	 * 
	 * @param originalUrl
	 * @param params
	 * @return 合并参数后的url
	 */
	@SuppressWarnings("unchecked")
	public static String buildUrlFromList(String originalUrl,
			List params) {
		StringBuilder urlBuilder = new StringBuilder(
				originalUrl);

		// url没有参数
		if (!originalUrl.contains("?")) {
			urlBuilder.append("?");
		}
		// url有参数，且不以"?"结尾
		else if (!originalUrl.endsWith("?")) {
			urlBuilder.append("&");
		}

		// Unlike buildUrlFromMap, a null list is allowed here. It just returns the URL with the
		// separator trimmed.
		if (params != null) {
			// 合并参数
			for (KeyValue keyvalue : (List<KeyValue>) params) {
				String key = keyvalue.key;
				String value = keyvalue.getValueString();

				// Filters and encodes entries the same way as buildUrlFromMap.
				if (!TextUtils.isEmpty(key) && value != null) {
					urlBuilder.append(Uri.encode(key, "utf-8"));
					urlBuilder.append("=");
					urlBuilder.append(Uri.encode(value, "utf-8"));
					urlBuilder.append("&");
				}
			}
		}

		// url以&结尾，则删除尾部的&
		if (urlBuilder.charAt(urlBuilder.length() - 1) == '&') {
			urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		}
		// 参数为空，删除尾部的?
		if (urlBuilder.charAt(urlBuilder.length() - 1) == '?') {
			urlBuilder.deleteCharAt(urlBuilder.length() - 1);
		}
		return urlBuilder.toString();
	}

	/**
	 * 把字符串写入文件
	 * 
	 * @param context
	 * @param fileName
	 * @param text
	 * @throws IOException
	 */
	public static void writeInternalFile(Context context, String fileName,
			String text) throws IOException {
		FileOutputStream output = null;
		try {
			// MODE_PRIVATE replaces any existing content. The text is encoded with the default
			// charset.
			output = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			output.write(text.getBytes());
		} finally {
			if (output != null) {
				output.close();
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	public static boolean isSameDay(long time) {
		// Compares local calendar dates in the default time zone. For example, 23:59 and 00:01 on
		// the next day count as different days.
		SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
		Date lastCheckDate = new Date(time);
		Date today = new Date();
		String strToday = format.format(today);
		String strLastCheckDate = format.format(lastCheckDate);
		if (strToday.equals(strLastCheckDate)) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isProcessNamed(Application app, String processName) {
		// Looks for the running-process entry whose pid matches this process. If none matches, the
		// name stays null and the method returns false.
		int curPid = android.os.Process.myPid();
		ActivityManager manager = (ActivityManager) app
				.getSystemService(Context.ACTIVITY_SERVICE);
		String mainProcessName = null;
		for (ActivityManager.RunningAppProcessInfo processInfo : manager
				.getRunningAppProcesses()) {
			if (processInfo.pid == curPid) {
				mainProcessName = processInfo.processName;
				break;
			}
		}

		return processName.equals(mainProcessName);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager)context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as available.
		if (ni != null && ni.isConnectedOrConnecting())
			return true;
		return false;
	}
}
