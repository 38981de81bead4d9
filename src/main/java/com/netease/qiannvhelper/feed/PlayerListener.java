/*
 * Maps playback events from the player engine onto a RecordFragment's disc view, play button and
 * seek bar. Play button level 1 shows playing and level 0 shows stopped. The disc rotates while
 * playing, freezes on pause or stream error, and resets on stop or completion. Progress updates
 * are ignored while the user drags the seek bar, which SeekBarListener signals through the
 * fragment's tracking flag.
 */
package com.netease.qiannvhelper.feed;

import com.netease.mylibrary.net.Logger;
import com.netease.qiannvhelper.callback.ProgressListener;

public class PlayerListener implements ProgressListener {

    final RecordFragment fragment;

    public PlayerListener(RecordFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        Logger.logWithTag("qian_nv", "fragmentPlayerEngineListener: onTrackStart");
        fragment.recordView.startRotate();
        fragment.playButton.setImageLevel(1);
    }

    @Override
    public void onDuration(int duration) {
        Logger.logWithTag("qian_nv", "fragmentPlayerEngineListener: onTrackDuration:" + duration);
        // Stores the reported duration on the record, so both the label and later seek math use
        // it.
        fragment.playRecord.duration = duration;
        fragment.updateDuration();
    }

    @Override
    public void onProgressChanged(int position, int percent) {
        if (!fragment.tracking) {
            // percent is written straight into the bar, so the bar's range is taken as 0 to 100.
            fragment.seekBar.setProgress(percent);
        }
    }

    @Override
    public void onStop() {
        Logger.logWithTag("qian_nv", "fragmentPlayerEngineListener: onTrackStop");
        fragment.recordView.resetRotate();
        fragment.playButton.setImageLevel(0);
        fragment.seekBar.setSecondaryProgress(0);
        fragment.seekBar.setProgress(0);
    }

    @Override
    public void onBuffering(int cache) {
        fragment.seekBar.setSecondaryProgress(cache);
    }

    @Override
    public void onPause() {
        Logger.logWithTag("qian_nv", "fragmentPlayerEngineListener: onTrackPause");
        // Stops the rotation rather than resetting it, unlike onStop and onComplete.
        fragment.recordView.stopRotate();
        fragment.playButton.setImageLevel(0);
    }

    @Override
    public void onStreamError() {
        Logger.logWithTag("qian_nv", "fragmentPlayerEngineListener: onTrackStreamError");
        // A stream error leaves both progress values where they were.
        fragment.recordView.stopRotate();
        fragment.playButton.setImageLevel(0);
    }

    @Override
    public void onComplete() {
        Logger.logWithTag("qian_nv", "fragmentPlayerEngineListener: onTrackComplete");
        fragment.recordView.resetRotate();
        fragment.playButton.setImageLevel(0);
        fragment.seekBar.setProgress(0);
    }

}
