/*
 * Phone-state listener that pauses the service's recorder whenever the call state is not idle,
 * meaning ringing or off-hook.
 */
package com.netease.qiannvhelper;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class PlayerCallStateListener extends PhoneStateListener {
    final PlayerService service;

    PlayerCallStateListener(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        // This only pauses; when the state returns to idle nothing is resumed here.
        if (state != TelephonyManager.CALL_STATE_IDLE) {
            service.recorder.pause();
        }
    }
}
