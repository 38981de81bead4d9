package com.netease.mylibrary.qrcode;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

/**
 * Lets the user feel that a code was read: a short vibration.
 */
public class ScanFeedback {
    private final Activity activity;

    public ScanFeedback(Activity activity) {
        this.activity = activity;
    }

    public void notifyScanned() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }
}
