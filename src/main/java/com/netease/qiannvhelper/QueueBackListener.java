/*
 * Click handler that finishes QueueActivity.
 */
package com.netease.qiannvhelper;

import android.view.View;

class QueueBackListener implements View.OnClickListener {

	final QueueActivity activity;

	QueueBackListener(QueueActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
