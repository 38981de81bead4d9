/*
 * Host contract for VoteTask: it supplies a Context, receives vote success or error, and says
 * whether a given task is still alive.
 */
package com.netease.qiannvhelper.callback;

import android.content.Context;

import com.netease.qiannvhelper.fetch.VoteTask;

public interface QueryCallback {

	void emptyPostVoteTask();
	
	Context getContext();
	
	void postVoteSuccess(String id, int actionType);
	
	void postVoteError(String hint);
	
	boolean isAlive(VoteTask task);
	
}
