package com.netease.pushservice.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.pushservice.utils.Utils;

/**
 * A push service has started: when a larger version than this one runs, this one is not needed.
 * The service's own start (version 1) is ignored.
 */
class ServiceStartReceiver extends BroadcastReceiver {

    final NetEasePushMessageService_V1 service;

    ServiceStartReceiver(NetEasePushMessageService_V1 service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Utils.getServiceVersion(context) > 1) {
            service.onDestroy();
            service.stopSelf();
        }
    }
}
