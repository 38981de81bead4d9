/*
 * Keeps the post-comment screen given at construction and turns each click on its view into that
 * screen's finishWithResult call.
 */
package com.netease.qiannvhelper;

import android.app.Activity;
import android.view.View;

class PostCommentBackListener implements View.OnClickListener {

	final PostCommentActivity activity;

	PostCommentBackListener(PostCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Leaving through this button gives the caller RESULT_CANCELED.
		activity.finishWithResult(Activity.RESULT_CANCELED);
	}
}
