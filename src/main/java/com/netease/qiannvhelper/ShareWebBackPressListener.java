/*
 * Back handler for the share web screen that steps back in the web fragment's page history when
 * possible and otherwise closes the activity.
 */
package com.netease.qiannvhelper;

import android.view.View;

import com.netease.mylibrary.ui.WebViewFragment;

class ShareWebBackPressListener implements View.OnClickListener {

    final ShareWebViewActivity activity;

    ShareWebBackPressListener(ShareWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The fragment is found by the tag "web_fragment"; if none is attached the result is null
        // and the activity finishes.
        final WebViewFragment fragment = (WebViewFragment) activity.getSupportFragmentManager().findFragmentByTag("web_fragment");
        if (fragment != null && fragment.canGoBack()) {
            fragment.goBackIfPossible();
        } else {
            activity.finish();
        }
    }
}
