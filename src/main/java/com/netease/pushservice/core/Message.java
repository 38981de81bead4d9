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
			JSONObject jsonObj = ((Message) obj).getMsg();
			JSONObject jsonObj2 = getMsg();
			try {
				String msgId1 = jsonObj2.getString("msgId");
				String user1 = "";
				if(jsonObj2.has("user")){
					user1 =jsonObj2.getString("user");
				}
				String msgId2 = jsonObj.getString("msgId");
				String user2 = "";
				if(jsonObj.has("user")){
					user2 =jsonObj.getString("user");
				}
				if(msgId1.equals(msgId2) && (user1.equals(user2))){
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
