/*
 * Exchanges the stored login session for a ticket on a background thread, then points a web view
 * activity at a page. doInBackground encrypts "token=" plus the session token with the credential
 * key. It sends that in a GET request with the auth code as id, and decrypts the ticket from a
 * JSON reply whose retCode is 200. onPostExecute loads a ticket-login address that wraps the
 * target url, or the plain target url when no ticket came back. The activity is held through a
 * soft reference, so nothing is loaded for a cleared or destroyed activity.
 */
package com.netease.login.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.netease.login.LoginManager;
import com.netease.login.URSWebViewActivity;
import com.netease.mylibrary.net.AesCrypto;
import com.netease.mylibrary.net.Logger;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ExchangeTicketTask extends AsyncTask<Void, Void, String> {
	private SoftReference<URSWebViewActivity> activityRef;

	/**
	 * The page to show. It is both the fallback and, URL-encoded, the url and url2 parameters of
	 * the ticket-login address.
	 */
	private String url;

	public ExchangeTicketTask(URSWebViewActivity urlWebViewActivity, String url) {
		activityRef = new SoftReference<URSWebViewActivity>(
				urlWebViewActivity);
		this.url = url;
	}

	@Override
	protected String doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			LoginManager loginManager = LoginManager.getInstance();
			String id = loginManager.getAuthCode();

			String token = loginManager.getSessionToken();
			token = "token=" + token;
			String key = loginManager.getCredential();

			// 需加密的字符串，包含字段 ：token=XXX
			String fragment = token;
			// 加密传输。
			String result = AesCrypto.encrypt(key, fragment);

			String requestUrl = "https://reg.163.com/interfaces/mobileapp/exchangeTicketByMobToken.do?id=" + id + "&params="
					+ result;
			Logger.log("url: " + requestUrl);
			URL url = new URL(requestUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setDoOutput(true);
			// getResponseCode sends the request. Any status other than 200 skips parsing and ends
			// in null.
			int responseCode = conn.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				// 正确
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(
							conn.getInputStream()));
					// Only the first line of the body is parsed. A JSONException is not an
					// IOException, so it reaches the outer catch and also ends in null.
					String line = reader.readLine();
					JSONObject json = new JSONObject(line);
					if (json.has("retCode")) {
						int retCode = json.getInt("retCode");
						if (retCode == 200) {
							String ticket = json.getString("ticket");
							// The credential is read again so the ticket is decrypted with the
							// same key that encrypted the request.
							key = LoginManager.getInstance().getCredential();
							String data = AesCrypto.decrypt(key, ticket);

							return data;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (reader != null) {
						reader.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		// Reached on a non-200 status, a missing retCode, a retCode other than 200, or any
		// exception; onPostExecute treats null as no ticket.
		return null;
	}

	@Override
	protected void onPostExecute(String ticket) {
		super.onPostExecute(ticket);
		URSWebViewActivity activity = activityRef.get();
		if (activity != null && !activity.isDestroyed()) {
			// A null or empty ticket, or an encoding failure below, drops through to loading the
			// plain url.
			if (!TextUtils.isEmpty(ticket)) {
				StringBuilder builder = new StringBuilder();
				try {
					builder.append("https://reg.163.com/services/ticketlogin?ticket=")
							.append(ticket).append("&url=")
							.append(URLEncoder.encode(url, "UTF-8"));
					builder.append("&url2=")
							.append(URLEncoder.encode(url, "UTF-8"));
					builder.append("&product=")
							.append(URLEncoder.encode(LoginManager.getInstance().getProduct(), "UTF-8"));
					builder.append("&domains=")
							.append(URLEncoder.encode("163.com", "UTF-8"));
					String tempUrl = builder.toString();
					activity.loadFragment(tempUrl);
					return;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			activity.loadFragment(url);
		}
	}
}
