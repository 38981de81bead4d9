/*
 * Share button handler that opens the activity's share panel filled with its current shareBean.
 */
package com.netease.qiannvhelper;

import android.view.View;

class ShareWebShareListener implements View.OnClickListener {

	final ShareWebViewActivity activity;

	ShareWebShareListener(ShareWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.sharePanel.showWithContent(activity.shareBean);
	}
}
