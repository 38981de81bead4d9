/*
 * Fans engine playback events out to side effects and listeners. Each method may update the
 * notification, the Wi-Fi lock or a toast, then calls the matching ProgressListener method from
 * two maps keyed by track id, playbackCallbacks first. Start acquires the Wi-Fi lock and shows the
 * notification with the pause icon; pause, stop, stream error and completion release the lock;
 * stop and completion cancel the notification, while pause and error show it with the play icon.
 */
package com.netease.qiannvhelper.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.Toast;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.RecordBean;
import com.netease.qiannvhelper.callback.ProgressListener;

import java.util.HashMap;

public class PlaybackDispatcher {
    /**
     * Raw maps from track id to ProgressListener; a value of another type fails the cast with
     * ClassCastException at dispatch. Each map holds one listener per id, so putting another
     * replaces it.
     */
    public HashMap playbackCallbacks;
    public HashMap extraCallbacks;
    private Context context;
    private WifiManager.WifiLock wifiLock;

    public PlaybackDispatcher(Context context) {
        this.context = context;
        this.playbackCallbacks = new HashMap();
        this.extraCallbacks = new HashMap();
        this.wifiLock = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).createWifiLock("qian_nv");
        // Not reference counted, so one release undoes any number of acquire calls; onTrackStart
        // can run more than once for one track.
        this.wifiLock.setReferenceCounted(false);
    }

    /**
     * Called both before preparation and when playback starts, so a listener's onStart can fire
     * twice for one play.
     */
    public void onTrackStart(RecordBean track) {
        Log.i("qian_nv", "serviceEngineListener: onTrackStart");
        NotificationHelper.showNotification(context, track, true);
        this.wifiLock.acquire();
        ProgressListener listener = (ProgressListener) this.playbackCallbacks.get(track.id);
        if (listener != null) {
            listener.onStart();
        }
        listener = (ProgressListener) this.extraCallbacks.get(track.id);
        if (listener != null) {
            listener.onStart();
        }
    }

    /**
     * Buffering changes neither the notification nor the lock.
     */
    public void onBuffering(RecordBean track, int percent) {
        ProgressListener listener = (ProgressListener) this.playbackCallbacks.get(track.id);
        if (listener != null) {
            listener.onBuffering(percent);
        }
        listener = (ProgressListener) this.extraCallbacks.get(track.id);
        if (listener != null) {
            listener.onBuffering(percent);
        }
    }

    /**
     * position is the player's current position in milliseconds; percent is clamped to 0..100 by
     * ProgressTicker.
     */
    public void onProgress(RecordBean track, int position, int percent) {
        ProgressListener listener = (ProgressListener) this.playbackCallbacks.get(track.id);
        if (listener != null) {
            listener.onProgressChanged(position, percent);
        }
        listener = (ProgressListener) this.extraCallbacks.get(track.id);
        if (listener != null) {
            listener.onProgressChanged(position, percent);
        }
    }

    /**
     * Reads the duration that PreparedListener stored in the track just before calling this.
     */
    public void onTrackDuration(RecordBean track) {
        ProgressListener listener = (ProgressListener) this.playbackCallbacks.get(track.id);
        if (listener != null) {
            listener.onDuration(track.duration);
        }
        listener = (ProgressListener) this.extraCallbacks.get(track.id);
        if (listener != null) {
            listener.onDuration(track.duration);
        }
    }

    public void onTrackStop(RecordBean track) {
        Log.i("qian_nv", "serviceEngineListener: onTrackStop");
        this.wifiLock.release();
        NotificationHelper.cancelNotification(context);
        ProgressListener listener = (ProgressListener) this.playbackCallbacks.get(track.id);
        if (listener != null) {
            listener.onStop();
        }
        listener = (ProgressListener) this.extraCallbacks.get(track.id);
        if (listener != null) {
            listener.onStop();
        }
    }

    public void onTrackPause(RecordBean track) {
        Log.i("qian_nv", "serviceEngineListener: onTrackPause");
        this.wifiLock.release();
        NotificationHelper.showNotification(context, track, false);
        ProgressListener listener = (ProgressListener) this.playbackCallbacks.get(track.id);
        if (listener != null) {
            listener.onPause();
        }
        listener = (ProgressListener) this.extraCallbacks.get(track.id);
        if (listener != null) {
            listener.onPause();
        }
    }

    /**
     * Shows a long toast and leaves the notification up with the play icon, whose button sends
     * flag 0.
     */
    public void onTrackStreamError(RecordBean track) {
        Log.i("qian_nv", "serviceEngineListener: onTrackStreamError");
        this.wifiLock.release();
        Toast.makeText(context, R.string.toast_record_play_error, Toast.LENGTH_LONG).show();
        NotificationHelper.showNotification(context, track, false);
        ProgressListener listener = (ProgressListener) this.playbackCallbacks.get(track.id);
        if (listener != null) {
            listener.onStreamError();
        }
        listener = (ProgressListener) this.extraCallbacks.get(track.id);
        if (listener != null) {
            listener.onStreamError();
        }
    }

    /**
     * Like onTrackStop it cancels the notification, adding a long toast.
     */
    public void onTrackComplete(RecordBean track) {
        Log.i("qian_nv", "serviceEngineListener: onTrackComplete");
        Toast.makeText(context, R.string.toast_record_play_complete, Toast.LENGTH_LONG).show();
        this.wifiLock.release();
        NotificationHelper.cancelNotification(context);
        ProgressListener listener = (ProgressListener) this.playbackCallbacks.get(track.id);
        if (listener != null) {
            listener.onComplete();
        }
        listener = (ProgressListener) this.extraCallbacks.get(track.id);
        if (listener != null) {
            listener.onComplete();
        }
    }
}
