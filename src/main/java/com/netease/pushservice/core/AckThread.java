package com.netease.pushservice.core;

import b.a.a_2;
import b.a.b_2;
import b.a.c_2;

import com.netease.pushservice.utils.LogUtil;
import com.netease.pushservice.utils.Utils;

import java.util.HashSet;
import java.util.Set;

class AckThread extends Thread {

	final NetEasePushMessageService_V1 service;
	private final String LOGTAG = LogUtil.makeLogTag(AckThread.class);

	private String domain;
	private a_2 syArray;
	private String lastReceiveTime;

	public AckThread(NetEasePushMessageService_V1 service, String domain,
			a_2 syArray, String lastReceiveTime) {
		this.service = service;
		this.domain = domain;
		this.syArray = syArray;
		this.lastReceiveTime = lastReceiveTime;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		LogUtil.d(LOGTAG, "AckThread run()...");

		Set ms = new HashSet();
		String tp = "";

		String username = null;
		if (syArray == null) {
			LogUtil.d(LOGTAG, "ack message is null.");
		} else {
			for (int i = 0; i < syArray.a(); i++) {
				try {
					c_2 json = syArray.c(i);
					username = json.h("user");
					ms.add(json.h("msgId"));
					if (json.i("type")) {
						tp += json.h("type");
					}
					if (i != syArray.a() - 1) {
						tp += ";";
					}
				} catch (b_2 e) {
					LogUtil.e(LOGTAG, "resolve specify message failed --> JSON exception ", e);
				}
			}

			LogUtil.i(LOGTAG, "ack user:" + username);
			String data = Utils.transformJSONData(MessageType.ack, null, ms, username, tp, lastReceiveTime);
			service.send(MessageType.ack, domain, data);
		}
	}

}
