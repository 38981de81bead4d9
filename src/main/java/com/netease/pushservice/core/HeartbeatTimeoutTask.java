package com.netease.pushservice.core;

/**
 * No pong came in time: the connection counts as lost.
 */
class HeartbeatTimeoutTask implements Runnable {

    final NetEasePushMessageService_V1 service;

    HeartbeatTimeoutTask(NetEasePushMessageService_V1 service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.doConnectionLostWork();
        service.broadcastSystemInfo(MessageType.service_heartbeat_failed, 570);
    }
}
