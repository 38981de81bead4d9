/*
 * Click handler that finishes MyTreeHoleActivity, closing that screen.
 */
package com.netease.qiannvhelper;

import android.view.View;

class MyTreeHoleBackListener implements View.OnClickListener {
	final MyTreeHoleActivity activity;

	MyTreeHoleBackListener(MyTreeHoleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
