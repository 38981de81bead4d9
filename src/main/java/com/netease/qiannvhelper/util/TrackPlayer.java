package com.netease.qiannvhelper.util;

import android.media.MediaPlayer;

import com.netease.qiannvhelper.bean.RecordBean;

/**
 * MediaPlayer never updates state; the engine and its listeners set each transition.
 */
public class TrackPlayer extends MediaPlayer {

    // 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused,
    // 5 paused while preparing, 6 completed, 7 error
    public int state = 0;

    public RecordBean track = null;

}
