package com.netease.pushservice.core;

import b.a.b_2;
import b.a.c_2;

import com.netease.pushservice.utils.LogUtil;

public class Message {
	
	private static final String LOGTAG = LogUtil.makeLogTag(Message.class);
	private String topic;
	private c_2 msg;
	
	public Message(String topic, c_2 msg){
		this.topic = topic;
		this.msg = msg;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if(obj instanceof Message){
			c_2 jsonObj = ((Message) obj).getMsg();
			c_2 jsonObj2 = getMsg();
			try {
				String msgId1 = jsonObj2.h("msgId");
				String user1 = "";
				if(jsonObj2.i("user")){
					user1 =jsonObj2.h("user");
				}
				String msgId2 = jsonObj.h("msgId");
				String user2 = "";
				if(jsonObj.i("user")){
					user2 =jsonObj.h("user");
				}
				if(msgId1.equals(msgId2) && (user1.equals(user2))){
					result = true;
				}
			} catch (b_2 e) {
				LogUtil.e(LOGTAG, "transform to json failed --> exception ", e);
			}
		}
		return result;
	}
	
	protected c_2 getMsg() {
		return msg;
	}
	
	protected String getTopic() {
		return topic;
	}
	
	protected void setMsg(c_2 msg) {
		this.msg = msg;
	}
	
	protected void setTopic(String topic) {
		this.topic = topic;
	}
	
}
