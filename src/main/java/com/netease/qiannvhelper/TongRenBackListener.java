/*
 * Click handler that finishes TongRenShowItemActivity.
 */
package com.netease.qiannvhelper;

import android.view.View;

class TongRenBackListener implements View.OnClickListener {

	final TongRenShowItemActivity activity;

	TongRenBackListener(TongRenShowItemActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
