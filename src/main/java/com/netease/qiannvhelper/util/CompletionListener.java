/*
 * Reacts to a MediaPlayer finishing its track by setting the player's state to 6 (completed) and
 * letting the engine stop and release it.
 */
package com.netease.qiannvhelper.util;

import android.media.MediaPlayer;
import android.util.Log;

class CompletionListener implements MediaPlayer.OnCompletionListener {
    final LocalPlayerEngine engine;

    final TrackPlayer player;

    CompletionListener(LocalPlayerEngine engine, TrackPlayer player) {
        this.engine = engine;
        this.player = player;
    }

    public void onCompletion(MediaPlayer mp) {
        this.player.state = 6;
        Log.i("qian_nv", "播放结束");
        this.engine.completeTrack();
    }
}
