/*
 * Post button handler on the tab host. If the login manager reports that auto login is possible,
 * it opens PostTreeHoleActivity with a fade. Otherwise it toasts and starts the login flow.
 */
package com.netease.qiannvhelper;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.netease.login.LoginManager;

class TabHostPostListener implements View.OnClickListener {

    final TabHostActivity activity;

    TabHostPostListener(TabHostActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (LoginManager.getInstance().canAutoLogin()) {
            Intent intent = new Intent();
            intent.setClass(activity, PostTreeHoleActivity.class);
            activity.startActivity(intent);
            // This must follow startActivity so that the fade replaces the default transition for
            // that launch.
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            Toast.makeText(activity, R.string.toast_no_login, Toast.LENGTH_SHORT).show();
            LoginManager.startLogin(activity);
        }
    }
}
