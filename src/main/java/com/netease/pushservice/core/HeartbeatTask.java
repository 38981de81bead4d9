/*
 * A Runnable that makes the service send one heartbeat each time it runs.
 */
package com.netease.pushservice.core;

class HeartbeatTask implements Runnable {

    final NetEasePushMessageService_V1 service;

    HeartbeatTask(NetEasePushMessageService_V1 service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.sendHeartBeat();
    }
}
