package com.netease.pushservice.core;

import b.a.a_2;
import b.a.b_2;
import b.a.c_2;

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
			String response = Utils.getHttpResponse("http://resolver.example/dns/publicIps?domain=gateway.example");

			if (!response.equals("") && response != null) {
				try {
					c_2 json = new c_2(response);
					a_2 publicIps = json.e("publicIps");
					
					if (publicIps.a() != 0) {
						service.storeIPs = new String[publicIps.a()];
					}
					for (int i = 0; i < publicIps.a(); i++) {
						service.storeIPs[i] = publicIps.d(i);
						localIps += publicIps.d(i);
						if (i != publicIps.a() - 1) {
							localIps += "&";
						}
					}
				} catch (b_2 e) {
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
