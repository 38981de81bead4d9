/*
 * On preparation it stores the duration in the track and reports it, then either parks a player
 * paused during preparation in state 4 or marks it prepared (2) and calls engine.play to start it.
 */
package com.netease.qiannvhelper.util;

import android.media.MediaPlayer;
import android.util.Log;

class PreparedListener implements MediaPlayer.OnPreparedListener {
    final LocalPlayerEngine engine;

    final TrackPlayer player;

    PreparedListener(LocalPlayerEngine engine, TrackPlayer player) {
        this.engine = engine;
        this.player = player;
    }

    public void onPrepared(MediaPlayer mp) {
        Log.i("qian_nv", "播放准备完成");
        this.player.track.duration = this.player.getDuration();
        this.engine.dispatcher.onTrackDuration(this.player.track);
        if (this.player.state == 5) {
            this.player.state = 4;
            return;
        }
        this.player.state = 2;
        this.engine.play(this.player.track);
    }
}
