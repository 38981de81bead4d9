/*
 * Push SDK callback for the device-info report that carries the notification mask. It only logs
 * whether the report succeeded.
 */
package com.netease.qiannvhelper.app;

import com.netease.mylibrary.net.Logger;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;

class MaskEventHandler implements EventHandler {
    final PushApplication owner;

    MaskEventHandler(PushApplication owner) {this.owner = owner; }

    @Override public void processEvent(Event event) {
        if (event.isSuccess()) {
            Logger.log("设置mask成功");
        } else {
            Logger.log("设置mask失败");
        }
    }
}
