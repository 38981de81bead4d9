/*
 * Routes each click on a view to the stored activity's attemptLogin.
 */
package com.netease.login;

import android.view.View;

class URSLoginClickListener implements View.OnClickListener {

    final URSLoginActivity activity;

    URSLoginClickListener(URSLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The clicked view is ignored.
        activity.attemptLogin();
    }

}
