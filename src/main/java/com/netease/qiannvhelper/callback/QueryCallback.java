package com.netease.qiannvhelper.callback;

import android.content.Context;

import com.netease.qiannvhelper.fetch.VoteTask;

public interface QueryCallback {

	void reset();
	
	Context getContext();
	
	void showMessage(String message, int duration);
	
	void showError(String hint);
	
	boolean handleResult(VoteTask result);
	
}
