package com.netease.loginapi.ui;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands the tickets to the share-login page once it has loaded.
 */
class ShareWebViewClient extends WebViewClient {
  final ShareLoginWebView webView;

  ShareWebViewClient(ShareLoginWebView webView) {
    this.webView = webView;
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    webView.notifyDataReady();
  }
}
