package com.netease.mylibrary.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of a page's popup window: the address the popup would open is loaded in the fragment's
 * own web view instead.
 */
class PopupWebViewClient extends WebViewClient {
    final WebViewChromeClient chromeClient;

    PopupWebViewClient(WebViewChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        chromeClient.fragment.loadUrl(url);
        return true;
    }
}
