package com.netease.qiannvhelper;

import android.view.View;

/**
 * Back button: closes the share web screen without stepping through page history.
 */
class ShareWebBackListener implements View.OnClickListener {

	final ShareWebViewActivity activity;

	ShareWebBackListener(ShareWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
