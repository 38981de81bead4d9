/*
 * Callbacks for playback progress: start, duration, position and percent, buffering, pause, stop,
 * stream errors and completion.
 */
package com.netease.qiannvhelper.callback;

public interface ProgressListener {

	void onStart();
	void onDuration(int duration);
	void onProgressChanged(int position, int percent);
	void onStop();
	void onBuffering(int percent);
	void onPause();
	void onStreamError();
	void onComplete();
}
