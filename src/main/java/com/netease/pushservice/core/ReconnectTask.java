/*
 * Connects the service when run, but only if the network is still open at that moment.
 */
package com.netease.pushservice.core;

class ReconnectTask implements Runnable {

    final NetEasePushMessageService_V1 service;

    ReconnectTask(NetEasePushMessageService_V1 service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.isNetworkOpened()) {
            service.tryToConnect();
        }
    }
}
