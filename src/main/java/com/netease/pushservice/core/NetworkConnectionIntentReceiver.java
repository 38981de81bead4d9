/*
 * The network test runs first, so a lost network is reported even while the service still counts
 * itself connected. The reconnect goes to a new thread because onReceive runs on the main thread.
 */
package com.netease.pushservice.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Network back and not connected: reconnect; network gone: report the disconnection.
 */
class NetworkConnectionIntentReceiver extends BroadcastReceiver {

    final NetEasePushMessageService_V1 service;

    NetworkConnectionIntentReceiver(NetEasePushMessageService_V1 service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!service.isNetworkOpened()) {
            service.broadcastSystemInfo(MessageType.service_disconnect, 500);
        } else if (!service.isConnected()) {
            new Thread(new ReconnectTask(service)).start();
        }
    }
}
