/*
 * Click handler that opens SettingActivity with an explicit intent and the default transition.
 */
package com.netease.qiannvhelper;

import android.content.Intent;
import android.view.View;

class TabHostSettingListener implements View.OnClickListener {

    final TabHostActivity activity;

    TabHostSettingListener(TabHostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingActivity.class);
        activity.startActivity(intent);
    }
}
