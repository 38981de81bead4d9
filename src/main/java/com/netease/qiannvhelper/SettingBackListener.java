/*
 * Click handler that finishes SettingActivity, closing the settings screen.
 */
package com.netease.qiannvhelper;

import android.view.View;

class SettingBackListener implements View.OnClickListener {

    final SettingActivity activity;

    SettingBackListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
