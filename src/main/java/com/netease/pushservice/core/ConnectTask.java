/*
 * Packs a call to the service's start, with the intent and start id it was given, into a Runnable
 * to run elsewhere or later.
 */
package com.netease.pushservice.core;

import android.content.Intent;

class ConnectTask implements Runnable {

    final NetEasePushMessageService_V1 service;
    private final Intent intent;
    private final int startId;

    ConnectTask(NetEasePushMessageService_V1 service, Intent intent, int startId) {
        this.service = service;
        this.intent = intent;
        this.startId = startId;
    }

    @Override
    public void run() {
        service.start(intent, startId);
    }
}
