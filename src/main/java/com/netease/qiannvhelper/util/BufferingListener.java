/*
 * Forwards each buffering percentage a MediaPlayer reports to the engine's dispatcher, tagged with
 * the track that player was created for.
 */
package com.netease.qiannvhelper.util;

import android.media.MediaPlayer;

class BufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final LocalPlayerEngine engine;

    final TrackPlayer player;

    BufferingListener(LocalPlayerEngine engine, TrackPlayer player) {
        this.engine = engine;
        this.player = player;
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // With no dispatcher the update is dropped.
        if (this.engine.dispatcher != null) {
            this.engine.dispatcher.onBuffering(this.player.track, percent);
        }
    }
}
