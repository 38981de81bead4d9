/*
 * Runs one HTTP request on an AsyncTask background thread. Callers set the public url and params
 * fields before executing the task, and doInBackground delegates to fetch. fetch sends a
 * form-encoded POST when params is non-null and a GET otherwise. It returns the body text of a
 * successful response, or null. It also stores the status code, or -1 after an I/O failure, in
 * responseCode.
 */
package com.netease.mylibrary.net;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpRequestTask extends AsyncTask<Void, Void, Object> {

	public String url;
	/**
	 * Entries are read as String to String. Keys or values of another type throw
	 * ClassCastException when fetch reads them. An empty but non-null map still produces a POST,
	 * with an empty form body.
	 */
	public HashMap params;
	/**
	 * Stays 0 when fetch returns early because url is empty or the task is cancelled.
	 */
	public int responseCode = 0;

	protected String fetch(Void... args) {
		// Cancellation is checked only here. Cancelling after this point does not stop the call.
		if (TextUtils.isEmpty(url) || isCancelled()) {
			return null;
		}

		// 设置参数
		RequestBody requestBody = null;
		if (params != null) {
			FormBody.Builder builder = new FormBody.Builder();
			for (Object object : params.entrySet()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> entry = (Map.Entry<String, String>) object;
				String name = entry.getKey();
				String value = entry.getValue();
				builder.add(name, value);
			}
			requestBody = builder.build();
		}

		// 创建请求
		Request request = null;
		if (requestBody == null) {
			request = new Request.Builder().url(url).build();
		} else {
			request = new Request.Builder().url(url).post(requestBody).build();
		}

		// A new client is built on each call, with connect, read and write timeouts of 10, 20 and
		// 30 seconds.
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		OkHttpClient client = builder.connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS)
				.writeTimeout(30, TimeUnit.SECONDS).build();
		try {
			Response response = client.newCall(request).execute();
			responseCode = response.code();
			if (response.isSuccessful()) {
				ResponseBody body = response.body();
				String resp = body.string();
				body.close();
				Logger.log(resp);
				return resp;
			}
			// Only a non-successful response is closed here. The success path closes the body
			// instead.
			response.close();
		} catch (IOException e) {
			e.printStackTrace();
			responseCode = -1;
		}
		return null;
	}

	@Override
	protected String doInBackground(Void... params) {
		return fetch(params);
	}

}
