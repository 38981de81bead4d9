/*
 * Connects the web view to the activity: closing finishes the screen, and picking a ticket starts
 * a token exchange whose id the handler later matches.
 */
package com.netease.login;

import com.netease.loginapi.LoginApiHolder;
import com.netease.loginapi.ui.LoginCallback;

class ShareLoginCallback extends LoginCallback{
    final ShareLoginActivity activity;

    ShareLoginCallback(ShareLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
        activity.finish();
    }

    @Override
    public void onTicketSelected(String ticket) {
        activity.requestId = LoginApiHolder.getInstance().requestExchangeToken(ticket);
    }
}
