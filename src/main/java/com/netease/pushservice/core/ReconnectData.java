/*
 * Holds reconnect state: broadcast and attachment flags kept as strings, plus raw maps of users
 * and signatures. The getters hand back the stored maps themselves, so changes made through them
 * show up in later reads.
 */
package com.netease.pushservice.core;

import java.util.HashMap;
import java.util.Map;

public class ReconnectData {

	private String broadcast;
	private String attachment;
	private Map users;
	private Map signatures;

	/**
	 * Flags start at "0" and both maps start empty, so reads made before any setter get usable
	 * values.
	 */
	public ReconnectData() {
		this.broadcast = "0";
		this.attachment = "0";
		this.users = new HashMap();
		this.signatures = new HashMap();
	}

	public String getAttachment() {
		return attachment;
	}

	public String getBroadcast() {
		return broadcast;
	}

	public Map getSignatures() {
		return signatures;
	}

	public Map getUsers() {
		return users;
	}

	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public void setBroadcast(String broadcast) {
		this.broadcast = broadcast;
	}

	public void setSignatures(Map signatures) {
		this.signatures = signatures;
	}

	public void setUsers(Map users) {
		this.users = users;
	}

}
