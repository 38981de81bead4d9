/*
 * Delivers login service replies to the shared-login screen. It holds only a weak reference, so a
 * pending message does not keep a destroyed activity alive.
 */
package com.netease.login;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class ShareLoginHandler extends Handler {

    private final WeakReference activityRef;


    public ShareLoginHandler(ShareLoginActivity activity) {
        activityRef = new WeakReference(activity);
    }

    @Override
    public void handleMessage(Message msg) {
        ShareLoginActivity activity = (ShareLoginActivity) activityRef.get();
        // A cleared reference means the activity is gone, and the message is dropped.
        if (activity != null) {
            switch (msg.what) {
                // Every handled code acts only when arg2 equals the activity's current request id.
                // Code 110 reports success to the web view and closes the screen.
                case 110:
                    if (msg.arg2 == activity.requestId) {
                        activity.webView.sendSuccess();
                        activity.finish();
                    }
                    break;
                // Codes 410, 501 and 502 all pass arg1 and obj to the web view unchanged and leave
                // the screen open.
                case 410:
                    if (msg.arg2 == activity.requestId) {
                        activity.webView.sendResult(msg.arg1, msg.obj);
                    }
                    break;

                case 501:
                    if (msg.arg2 == activity.requestId) {
                        activity.webView.sendResult(msg.arg1, msg.obj);
                    }
                    break;

                case 502:
                    if (msg.arg2 == activity.requestId) {
                        activity.webView.sendResult(msg.arg1, msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
