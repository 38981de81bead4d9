package com.netease.qiannvhelper.feed;

import android.webkit.WebViewClient;

/**
 * Client of the article's web view. Having a client set keeps the links the article opens inside
 * the same view instead of handing them to a browser.
 */
class ArticleWebViewClient extends WebViewClient {
    final ArticleFragment fragment;

    ArticleWebViewClient(ArticleFragment fragment) {
        this.fragment = fragment;
    }
}
