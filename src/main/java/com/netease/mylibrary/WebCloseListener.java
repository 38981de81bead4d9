/*
 * Close-button handler that finishes WebViewActivity at once, whatever the page history.
 */
package com.netease.mylibrary;

import android.view.View;

class WebCloseListener implements View.OnClickListener {

    final WebViewActivity activity;


    WebCloseListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
