/*
 * Runs on the looper of the thread that built the view, since the no-argument Handler constructor
 * binds to it. Code 1000 forwards the JsMessage in obj to handleJsMessage, and every message is
 * logged.
 */
package com.netease.loginapi.ui;

import android.os.Handler;
import android.os.Message;

import com.netease.loginapi.LoginLog;
import com.netease.loginapi.web.JsMessage;

class JsMessageHandler extends Handler {
  final ShareLoginWebView webView;

  JsMessageHandler(ShareLoginWebView webView) {
    this.webView = webView;
  }

  @Override
  public void handleMessage(Message msg) {
    LoginLog.logInfo("LoginWebView", "handle js message");
    switch (msg.what) {
      case 1000:
        webView.handleJsMessage((JsMessage) msg.obj);
        break;
    }
  }
}
