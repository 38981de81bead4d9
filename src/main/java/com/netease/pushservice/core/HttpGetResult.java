/*
 * Chooses the server host when the service starts, run through a FutureTask. If the configured
 * host resolves to one of the service's storeIPs, it returns its preset host string unchanged.
 * Otherwise it fetches a public IP list over HTTP, replaces storeIPs with it, and saves the list
 * joined by '&' in local_ip.dat under serverIP. It then returns one of the stored IPs picked at
 * random.
 */
package com.netease.pushservice.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.netease.pushservice.utils.FileUtil;
import com.netease.pushservice.utils.LogUtil;
import com.netease.pushservice.utils.Utils;

import java.util.concurrent.Callable;

class HttpGetResult implements Callable {

	final NetEasePushMessageService_V1 service;
	String result;

	HttpGetResult(NetEasePushMessageService_V1 service) {
		this.service = service;
		result = "gateway.example";
	}

	@Override
	public String call() {
		LogUtil.d(NetEasePushMessageService_V1.LOGTAG, "begin future task...");

		boolean isHostTrue = service.checkDomain(service.host);
		String localIps = "";

		if (!isHostTrue) {
			LogUtil.d(NetEasePushMessageService_V1.LOGTAG, "domain cannot be mapped to local ips");
			String response = Utils.getHttpResponse("https://resolver.example/dns/publicIps?domain=gateway.example");

			if (response != null && !response.equals("")) {
				try {
					JSONObject json = new JSONObject(response);
					JSONArray publicIps = json.getJSONArray("publicIps");
					
					// An empty publicIps array leaves storeIPs as loaded earlier by saveLocalIP,
					// so the random pick below falls back to those addresses.
					if (publicIps.length() != 0) {
						service.storeIPs = new String[publicIps.length()];
					}
					for (int i = 0; i < publicIps.length(); i++) {
						service.storeIPs[i] = publicIps.getString(i);
						localIps += publicIps.getString(i);
						if (i != publicIps.length() - 1) {
							localIps += "&";
						}
					}
				} catch (JSONException e) {
					LogUtil.e(NetEasePushMessageService_V1.LOGTAG, "public ips parse error --> JSON exception");
				}

				if (!localIps.equals("")) {
					FileUtil.writeProperty("local_ip.dat", "serverIP", localIps);
				}
			}

			if (service.storeIPs.length != 0) {
				result = service.storeIPs[Utils.getRandomNum(service.storeIPs.length)];
			}
		}
		return result;
	}

}
