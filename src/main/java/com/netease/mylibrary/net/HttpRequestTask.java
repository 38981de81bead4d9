package com.netease.mylibrary.net;

import a.aa;
import a.ac;
import a.ao;
import a.aq;
import a.au;
import a.aw;
import a.ay;
import a.bb;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class HttpRequestTask extends AsyncTask<Void, Void, String> {

	public String url;
	public HashMap params;
	public int responseCode = 0;

	protected String fetch(Void... args) {
		if (TextUtils.isEmpty(url) || isCancelled()) {
			return null;
		}

		// 设置参数
		aa requestBody = null;
		if (params != null) {
			ac builder = new ac();
			for (Object object : params.entrySet()) {
				@SuppressWarnings("unchecked")
				Map.Entry<String, String> e = (Map.Entry<String, String>) object;
				String name = e.getKey();
				String value = e.getValue();
				builder.a(name, value);
			}
			requestBody = builder.a();
		}

		// 创建请求
		au request = null;
		if (requestBody == null) {
			request = new aw().a(url).a();
		} else {
			request = new aw().a(url).a(requestBody).a();
		}

		aq builder = new aq();
		ao client = builder.a(10, TimeUnit.SECONDS).b(20, TimeUnit.SECONDS)
				.c(30, TimeUnit.SECONDS).a();
		try {
			ay response = client.a(request).a();
			responseCode = response.b();
			if (response.c()) {
				bb body = response.f();
				String resp = body.e();
				body.close();
				Logger.log(resp);
				return resp;
			}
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
