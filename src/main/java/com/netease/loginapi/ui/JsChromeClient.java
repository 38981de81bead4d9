/*
 * Connects the page's JavaScript to the owning view's bridge. prompt() calls are offered to the
 * bridge first, console output is logged, and once loading reports 100 percent the bridge is
 * injected into the page. Each path reads bridge from the ShareLoginWebView, so nothing reaches
 * the bridge until that view has created it.
 */
package com.netease.loginapi.ui;

import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.loginapi.LoginLog;

class JsChromeClient extends WebChromeClient {
  final ShareLoginWebView webView;

  JsChromeClient(ShareLoginWebView webView) {
    this.webView = webView;
  }

  @Override
  public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
    LoginLog.logWarn("jsbridge", consoleMessage.message());
    LoginLog.logWarn("jsbridge", "linenubmer  is :\t" + consoleMessage.lineNumber());
    return false;
  }

  @Override
  public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
    boolean jsApi = false;
    if (webView.bridge != null && webView.bridge.handleUrl(message)) {
      jsApi = true;
      // Confirming closes the page's pending prompt, and returning true stops the WebView from
      // showing its own dialog.
      result.confirm();
    } else {
      jsApi = super.onJsPrompt(view, url, message, defaultValue, result);
    }
    return jsApi;
  }

  @Override
  public void onProgressChanged(WebView view, int progress) {
    super.onProgressChanged(view, progress);
    if (progress == 100 && webView.bridge != null) {
      webView.bridge.inject(webView.getContext().getApplicationContext());
    }
  }
}
