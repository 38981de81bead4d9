/*
 * Handles the push SDK's reply to an account bind request and records the outcome in the owning
 * application's bindState. The field is only written here; a later start() call acts on it.
 */
package com.netease.qiannvhelper.app;

import com.netease.mylibrary.net.Logger;
import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;

class BindEventHandler implements EventHandler {
    final PushApplication owner;

    BindEventHandler(PushApplication owner) {this.owner = owner; }

    @Override
    public void processEvent(Event event) {
        if (event.isSuccess()) {
            Logger.log("绑定成功");
            owner.bindState = BindState.Yes;
        } else {
            int errorType = event.getError().getErrorType();
            // Error type 440 is handled exactly like success and marks the account as bound.
            if (errorType == 440) {
                Logger.log("绑定成功");
                owner.bindState = BindState.Yes;
            } else {
                Logger.log("绑定失败：" + errorType);
                owner.bindState = owner.stateForError(errorType);
                // Clearing the stored signature, nonce and expiry while keeping the account lets a
                // later ensureBound() fetch fresh credentials before binding again.
                if (owner.bindState == BindState.FetchSignature) {
                    owner.clearCredentials(false);
                }
            }
        }
    }
}
