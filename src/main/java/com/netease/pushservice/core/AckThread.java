/*
 * Acknowledges a batch of delivered messages on its own thread. It walks the JSON array it was
 * given and collects each entry's msgId into a set. It joins the optional "type" fields with ';'
 * and keeps the last "user" value it saw. It passes these, with the optional last-receive time, to
 * Utils.transformJSONData and sends the result as an ack on the domain through the owning service.
 */
package com.netease.pushservice.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.netease.pushservice.utils.LogUtil;
import com.netease.pushservice.utils.Utils;

import java.util.HashSet;
import java.util.Set;

class AckThread extends Thread {

	final NetEasePushMessageService_V1 service;
	private final String LOGTAG = LogUtil.makeLogTag(AckThread.class);

	private String domain;
	private JSONArray syArray;
	private String lastReceiveTime;

	public AckThread(NetEasePushMessageService_V1 service, String domain,
			JSONArray syArray, String lastReceiveTime) {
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
			for (int i = 0; i < syArray.length(); i++) {
				try {
					JSONObject json = syArray.getJSONObject(i);
					username = json.getString("user");
					ms.add(json.getString("msgId"));
					if (json.has("type")) {
						tp += json.getString("type");
					}
					// A separator is still added after an entry with no type, so three entries
					// with a type only on the first give "a;;". An entry whose parsing throws gets
					// no separator.
					if (i != syArray.length() - 1) {
						tp += ";";
					}
				} catch (JSONException e) {
					LogUtil.e(LOGTAG, "resolve specify message failed --> JSON exception ", e);
				}
			}

			LogUtil.i(LOGTAG, "ack user:" + username);
			String data = Utils.transformJSONData(MessageType.ack, null, ms, username, tp, lastReceiveTime);
			service.send(MessageType.ack, domain, data);
		}
	}

}
