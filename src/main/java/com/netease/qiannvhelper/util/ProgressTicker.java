/*
 * Reports position and percent played about once a second. Percent is position*100/duration, 0 for
 * an unknown duration, capped at 100; 45000 ms of 180000 gives 25. It reposts itself even with no
 * player until the engine removes it.
 */
package com.netease.qiannvhelper.util;

class ProgressTicker implements Runnable {
    final LocalPlayerEngine owner;

    ProgressTicker(LocalPlayerEngine engine) {
        owner = engine;
    }

    public void run() {
        if (this.owner.player != null) {
            int currentPosition = this.owner.player.getCurrentPosition();
            int trackDuration = this.owner.player.track.duration;
            if (trackDuration > 0) {
                trackDuration = (currentPosition * 100) / trackDuration;
            } else {
                trackDuration = 0;
            }
            if (trackDuration > 100) {
                trackDuration = 100;
            }
            this.owner.dispatcher.onProgress(this.owner.player.track, currentPosition, trackDuration);
        }
        this.owner.handler.postDelayed(this, 1000);
    }
}
