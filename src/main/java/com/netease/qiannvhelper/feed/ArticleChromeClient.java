/*
 * The WebChromeClient that ArticleFragment installs on its WebView. It holds the fragment and
 * passes progress updates straight to the base class.
 */
package com.netease.qiannvhelper.feed;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class ArticleChromeClient extends WebChromeClient {

    final ArticleFragment fragment;

    ArticleChromeClient(ArticleFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
    }
}
