/*
 * Turns seek-bar drags on a RecordFragment into seeks on the shared player engine. The fragment's
 * tracking flag is set for the length of the drag, so playback progress does not move the thumb.
 */
package com.netease.qiannvhelper.feed;

import android.widget.SeekBar;

import com.netease.qiannvhelper.util.PlayerEngine;

class SeekBarListener implements android.widget.SeekBar.OnSeekBarChangeListener {

    final RecordFragment fragment;

    SeekBarListener(RecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        fragment.tracking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (fragment.playRecord != null) {
            PlayerEngine engine = fragment.getPlayerEngine();
            if (engine.getMediaPlayer(fragment.playRecord) != null) {
                // Progress is read as a percent, e.g. 40 on a 200000 ms track seeks to 80000 ms; a
                // refused seek, a missing player or a missing record snaps the bar to 0.
                if (!engine.skipTo(fragment.playRecord.duration * seekBar.getProgress() / 100)) {
                    seekBar.setProgress(0);
                }
            } else {
                seekBar.setProgress(0);
            }
        } else {
            seekBar.setProgress(0);
        }
        fragment.tracking = false;
    }

}
