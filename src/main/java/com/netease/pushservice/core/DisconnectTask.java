/*
 * Disconnects the service's MQTT client on the caller's thread while holding the service wake
 * lock. The finally block releases the lock whether the client is null, the disconnect succeeds or
 * it throws.
 */
package com.netease.pushservice.core;

import com.netease.pushservice.utils.LogUtil;

import org.eclipse.paho.client.mqttv3.MqttException;

class DisconnectTask implements Runnable {

	final NetEasePushMessageService_V1 service;
	
	DisconnectTask(NetEasePushMessageService_V1 service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		try {
			if (service.client != null) {
				//wake lock
				service.acquireWakeLock();
				service.client.disconnect();
			}
		} catch (MqttException e) {
			LogUtil.e(NetEasePushMessageService_V1.LOGTAG, "disconnect failed --> persistence exception", e);
		} finally {
			//release wake lock
			service.releaseWakeLock();
		}
	}

}
