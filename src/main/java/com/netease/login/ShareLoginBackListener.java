/*
 * Closes the shared-login screen when its back button is clicked.
 */
package com.netease.login;

import android.view.View;

class ShareLoginBackListener implements View.OnClickListener {

    final ShareLoginActivity activity;

    ShareLoginBackListener(ShareLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
