/*
 * Handles the push SDK's reply to device registration. On success it sets registerState to Yes and
 * moves on to reporting the notification mask and binding the account.
 */
package com.netease.qiannvhelper.app;

import com.netease.mylibrary.net.Logger;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;

class RegisterEventHandler implements EventHandler {
    final PushApplication owner;
    RegisterEventHandler(PushApplication owner) {this.owner = owner; }

    @Override
    public void processEvent(Event event) {
        if (event.isSuccess()){
            owner.registerState = BindState.Yes;
            Logger.log("注册成功");
            owner.reportMask();
            owner.ensureBound();
        } else {
            int errorType = event.getError().getErrorType();
            // Error type 440 takes the same path as success.
            if (errorType == 440) {
                owner.registerState = BindState.Yes;
                Logger.log("注册成功");
                owner.reportMask();
                owner.ensureBound();
            } else {
                Logger.log("注册失败：" + errorType);
                // A GiveUp error stops registration for good. Any other error, FetchSignature
                // codes included, returns to No so the next start() registers again.
                owner.registerState = owner.stateForError(errorType) == BindState.GiveUp ? BindState.GiveUp : BindState.No;
            }
        }
    }
}
