/*
 * Handles page actions broadcast to the web view screen, keyed by the "action" extra.
 * "clear_history" loads the given url in the screen, and "go_to_login" logs out fully and opens
 * the login screen.
 */
package com.netease.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

class WebViewActionReceiver extends BroadcastReceiver {

    final URSWebViewActivity activity;

    WebViewActionReceiver(URSWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getStringExtra("action");
        switch (action) {
            case "clear_history":
                String url = intent.getStringExtra("url");
                // Ignored when the screen is already destroyed or no url came with the broadcast.
                if (activity.isDestroyed() || TextUtils.isEmpty(url)) {
                    return;
                }
                activity.loadFragment(intent.getStringExtra("url"));
                break;
            case "go_to_login":
                // Clearing lastAccount makes the screen's next onStart reload once any account is
                // set again.
                activity.lastAccount = "";
                LoginManager.getInstance().logout();
                Intent loginIntent = new Intent();
                loginIntent.setClass(activity, URSLoginActivity.class);
                context.startActivity(loginIntent);
                break;
            default:
                break;
        }
    }

}
