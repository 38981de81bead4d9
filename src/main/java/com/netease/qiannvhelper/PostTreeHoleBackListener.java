/*
 * Back handler that closes the post screen through finishWithAnimation instead of a plain finish.
 */
package com.netease.qiannvhelper;

import android.view.View;

class PostTreeHoleBackListener implements View.OnClickListener {

	final PostTreeHoleActivity activity;

	PostTreeHoleBackListener(PostTreeHoleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finishWithAnimation();
	}
}
