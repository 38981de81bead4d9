package com.netease.qiannvhelper.callback;

public interface ProgressListener {

	void onStart();
	void onProgress(int progress);
	void onProgressChanged(int progress, int max);
	void onFinish();
	void onError(int errorId);
	void onCancel();
	void onPause();
	void onResume();
}
