package com.netease.qiannvhelper.util;

import android.media.MediaPlayer;
import android.util.Log;

class ErrorListener implements MediaPlayer.OnErrorListener {
    final LocalPlayerEngine engine;

    final TrackPlayer player;

    ErrorListener(LocalPlayerEngine engine, TrackPlayer player) {
        this.engine = engine;
        this.player = player;
    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false for codes other than MEDIA_ERROR_UNKNOWN lets MediaPlayer
        // go on to call the completion listener.
        if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            return false;
        }
        this.player.state = 7;
        Log.i("qian_nv", "发生错误，错误代码:" + what + "," + extra);
        this.engine.failTrack();
        return true;
    }
}
