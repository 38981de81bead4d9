package com.netease.pushservice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands the service's replies to a handler: by message id (the reply to one call) or by type (a
 * service event such as service_connect, whose topic is the type's name in lower case).
 */
public class SystemMessageReceiver extends BroadcastReceiver {

	private static final String LOGTAG = LogUtil.makeLogTag(SystemMessageReceiver.class);
	private EventHandler handler;
	private String id;
	private String type;

	public void setHandler(EventHandler handler) {
		this.handler = handler;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (handler == null) {
			return;
		}
		try {
			JSONObject json = new JSONObject(intent.getStringExtra("message"));
			if (type != null ? type.equalsIgnoreCase(intent.getStringExtra("topic")) : id.equals(json.optString("msgId"))) {
				handler.processEvent(new Event(json.optInt("code")));
			}
		} catch (JSONException e) {
			LogUtil.e(LOGTAG, "system message is error format.", e);
		}
	}
}
