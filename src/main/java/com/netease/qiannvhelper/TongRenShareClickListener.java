/*
 * Opens the activity's share panel with its current share data when clicked.
 */
package com.netease.qiannvhelper;

import android.view.View;

class TongRenShareClickListener implements View.OnClickListener {

    final TongRenShowItemActivity activity;

    TongRenShareClickListener(TongRenShowItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.sharePanel.showWithContent(activity.shareBean);
    }
}
