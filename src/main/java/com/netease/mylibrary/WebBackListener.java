/*
 * Back-button handler for WebViewActivity. If the fragment tagged "web_fragment" exists and has
 * history, it steps back one page; otherwise it closes the activity.
 */
package com.netease.mylibrary;

import android.view.View;

import com.netease.mylibrary.ui.WebViewFragment;

class WebBackListener implements View.OnClickListener {

    final WebViewActivity activity;


    WebBackListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        WebViewFragment webViewFragment = (WebViewFragment) activity
                .getSupportFragmentManager().findFragmentByTag("web_fragment");
        // Checking canGoBack first means finish runs only when there is no fragment or no page to
        // go back to.
        if (webViewFragment != null && webViewFragment.canGoBack()) {
            webViewFragment.goBackIfPossible();
        } else {
            activity.finish();
        }
    }
}
