/*
 * Front end for playback requests. Until setEngine gives it a LocalPlayerEngine, play starts
 * PlayerService with the record action and flag 0, pause does nothing, skipTo returns false and
 * getMediaPlayer returns null; once set, each call is forwarded to it.
 */
package com.netease.qiannvhelper.util;

import android.content.Context;
import android.content.Intent;

import com.netease.mylibrary.net.Logger;
import com.netease.qiannvhelper.PlayerService;
import com.netease.qiannvhelper.bean.RecordBean;

public class PlayerEngine {
    private Context context;

    private LocalPlayerEngine engine;

    public PlayerEngine(Context context) {
        this.context = context;
    }

    /**
     * progress is 0 here, while the notification's button intents send -1.
     */
    private void startPlayService(int flag, RecordBean song) {
        Intent intent = new Intent(context, PlayerService.class);
        intent.setAction("com.netease.tongren.action.RECORD");
        intent.putExtra("record_data", song);
        intent.putExtra("flag", flag);
        intent.putExtra("progress", 0);
        context.startService(intent);
    }

    public void pause() {
        Logger.logWithTag("qian_nv", "mainPlayerEngine: pause");
        if (engine != null) {
            engine.pause();
        }
    }

    public void play(RecordBean song) {
        Logger.logWithTag("qian_nv", "mainPlayerEngine: play:" + song);
        if (this.engine != null) {
            engine.play(song);
        } else {
            startPlayService(0, song);
        }
    }

    public void setEngine(LocalPlayerEngine engine) {
        this.engine = engine;
    }

    /**
     * Returns false without an engine, the same as a refused seek.
     */
    public boolean skipTo(int time) {
        Logger.logWithTag("qian_nv", "mainPlayerEngine: skipTo");
        if (engine != null) {
            return engine.seekTo(time);
        }
        return false;
    }

    public TrackPlayer getMediaPlayer(RecordBean song) {
        Logger.logWithTag("qian_nv", "mainPlayerEngine: getMediaPlayer");
        if (engine != null) {
            return engine.getPlayerFor(song);
        }
        return null;
    }
}
