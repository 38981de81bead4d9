package com.netease.qiannvhelper;

import android.view.View;

/**
 * Close button: closes the share web screen without stepping through page history.
 */
class ShareWebCloseListener implements View.OnClickListener {

	final ShareWebViewActivity activity;

	ShareWebCloseListener(ShareWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
