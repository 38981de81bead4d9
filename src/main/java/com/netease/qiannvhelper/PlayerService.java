/*
 * Plays records in the background as a started service whose onBind returns null. Commands arrive
 * as Intents with an int "flag" extra and an optional parcelable "record_data", and are handed to
 * a LocalPlayerEngine. The engine is set on the application in onCreate and cleared in onDestroy.
 * A call-state listener stays registered with TelephonyManager for the same span.
 */
package com.netease.qiannvhelper;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.netease.qiannvhelper.app.MyApplication;
import com.netease.qiannvhelper.bean.RecordBean;
import com.netease.qiannvhelper.util.LocalPlayerEngine;
import com.netease.qiannvhelper.util.NotificationHelper;

public class PlayerService extends Service {

    private PhoneStateListener phoneStateListener;
    LocalPlayerEngine recorder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The engine is built on the application's playback dispatcher; at the end of onCreate it
        // is also set on the application, and onDestroy clears it again.
        recorder = new LocalPlayerEngine(((MyApplication) getApplication()).getPlaybackDispatcher());
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        phoneStateListener = new PlayerCallStateListener(this);
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        ((MyApplication) getApplication()).setLocalPlayerEngine(recorder);
    }

    @Override
    public void onDestroy() {
        recorder.stop();
        ((MyApplication)getApplication()).setLocalPlayerEngine(null);
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        // Passing LISTEN_NONE with the same listener removes the call-state callbacks registered
        // in onCreate.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        RecordBean record;
        int flag;
        if (intent != null) {
            // Flag 0 plays the record if one came with it, 1 pauses, and 2 cancels the
            // notification and stops the service; a missing flag reads as -1 and, like any other
            // value, does nothing.
            flag = intent.getIntExtra("flag", -1);
            record = intent.getParcelableExtra("record_data");
            switch (flag) {
                case 0:
                    if (record != null) {
                        recorder.play(record);
                    }
                    break;
                case 1:
                    recorder.pause();
                    break;
                case 2:
                    NotificationHelper.cancelNotification(this);
                    // stopSelf(startId) stops the service only if no newer start request has
                    // arrived since this one.
                    stopSelf(startId);
                    break;
                default:
                    break;
            }
        }
        // START_STICKY_COMPATIBILITY lets the system restart the service after it is killed, and a
        // null intent on such a restart falls through the check above.
        return START_STICKY_COMPATIBILITY;
    }
}
