/*
 * Carries a push message as a topic string plus a JSON payload, and equality is decided by the
 * payload alone. Two messages are equal when their "msgId" strings match and their "user" strings
 * match, with a missing "user" counting as an empty string; the topic is never compared.
 */
package com.netease.pushservice.core;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.pushservice.utils.LogUtil;

public class Message {
	
	private static final String LOGTAG = LogUtil.makeLogTag(Message.class);
	private String topic;
	private JSONObject msg;
	
	public Message(String topic, JSONObject msg){
		this.topic = topic;
		this.msg = msg;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj instanceof Message){
			JSONObject otherJson = ((Message) obj).getMsg();
			JSONObject json = getMsg();
			// If either payload lacks "msgId", getString throws, the failure is logged and the two
			// messages count as unequal.
			try {
				String msgId = json.getString("msgId");
				String user = "";
				if(json.has("user")){
					user =json.getString("user");
				}
				String otherMsgId = otherJson.getString("msgId");
				String otherUser = "";
				if(otherJson.has("user")){
					otherUser =otherJson.getString("user");
				}
				if(msgId.equals(otherMsgId) && (user.equals(otherUser))){
					result = true;
				}
			} catch (JSONException e) {
				LogUtil.e(LOGTAG, "transform to json failed --> exception ", e);
			}
		}
		return result;
	}
	
	protected JSONObject getMsg() {
		return msg;
	}
	
	protected String getTopic() {
		return topic;
	}
	
	protected void setMsg(JSONObject msg) {
		this.msg = msg;
	}
	
	protected void setTopic(String topic) {
		this.topic = topic;
	}
	
}
