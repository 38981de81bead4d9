/*
 * Hosts a page loaded from ProtocolUrls.buildShareViewUrl. start() must run first, because it
 * builds the bridge, clients and callback that the other methods use. Calls from the page travel
 * bridge → JsMessageHandler → handleJsMessage, which records the request id and passes results to
 * LoginCallback. Replies go back through sendSuccess or sendResult to that recorded id, and
 * detaching the view drops queued messages and detaches the bridge.
 */
package com.netease.loginapi.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.loginapi.LoginLog;
import com.netease.loginapi.web.JsBridge;
import com.netease.loginapi.web.JsMessage;
import com.netease.loginapi.web.WebViewJsInterfaces;
import com.netease.loginapi.url.ProtocolUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareLoginWebView extends WebView {
  private String readyParam;
  /**
   * Id of the last selectTicket request, or the value given to setMessageId; it is 0 until either
   * runs, and every reply is sent with it.
   */
  private int messageId;
  private int loginType;
  private WebChromeClient chromeClient;
  private LoginCallback callback;
  private Handler jsHandler = new JsMessageHandler(this);
  JsBridge bridge;

  public ShareLoginWebView(Context context) {
    this(context, null);
  }

  public ShareLoginWebView(Context context, AttributeSet attr) {
    super(context, attr);
  }

  final void handleJsMessage(JsMessage msg) {
    String methiod = msg.method;
    // Both "close" and "closeWebView" end in onClose, and any other name is only logged. Example:
    // params {"ticket":"abc"} calls onTicketSelected("abc"). A missing ticket logs the
    // JSONException and skips the callback, but messageId has already been updated.
    if (methiod.equals("selectTicket")) {
      String parma = msg.params;
      messageId = msg.id;
      LoginLog.logInfo("LoginWebView", "selectTicket called");
      try {
        JSONObject jsonObject = new JSONObject(parma);
        String ticket = jsonObject.getString("ticket");
        LoginLog.logInfo("LoginWebView", "select ticket");
        callback.onTicketSelected(ticket);
      } catch (JSONException e) {
        LoginLog.logWarn("LoginWebView", LoginLog.toStackString(e));
      }
    } else if (methiod.equals("close")) {
      callback.onClose();
    } else if (methiod.equals("closeWebView")) {
      callback.onClose();
    } else {
      LoginLog.logInfo("LoginWebView", "cannot find methiod: " + methiod);
    }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void initWebView() {
    getSettings().setJavaScriptEnabled(true);
    WebViewJsInterfaces.removeJsInterfaces(this);
    bridge = JsBridge.create();
    bridge.attach(jsHandler, this);
    chromeClient = new JsChromeClient(this);
    setWebChromeClient(chromeClient);
    setWebViewClient(new ShareWebViewClient(this));
  }

  private void loadLoginUrl() {
    int type = 1;
    // A loginType of 0 or 1 maps to page type 1, and anything above 1 (for example 3) maps to type
    // 2.
    if (loginType > 1) {
      type = 2;
    }
    String url = ProtocolUrls.buildShareViewUrl(getContext(), type);
    LoginLog.logInfo("LoginWebView", url);
    loadUrl(url);
  }

  final void notifyDataReady() {
    // quote() wraps and escapes readyParam as a string literal, so a"b is passed to the page as
    // "a\"b".
    String url = "javascript:dataready(" + JSONObject.quote(readyParam) + ")";
    LoginLog.logInfo("LoginWebView", url);
    loadUrl(url);
  }

  public void sendSuccess() {
    try {
      JSONObject resultJson = new JSONObject();
      resultJson.put("code", 0);
      bridge.respond(resultJson, messageId);
    } catch (JSONException e) {
      LoginLog.logWarn("LoginWebView", LoginLog.toStackString(e));
    }
  }

  public void sendResult(int code, Object o) {
    try {
      JSONObject resultJson = new JSONObject();
      resultJson.put("code", code);
      if (o != null) {
        // Example: sendResult(1, "err") replies {"code":1,"message":"err"}, and a null o leaves
        // message out.
        resultJson.put("message", o.toString());
      }
      bridge.respond(resultJson, messageId);
    } catch (JSONException e) {
      LoginLog.logWarn("LoginWebView", LoginLog.toStackString(e));
    }
  }

  public void start(String param, int loginType, LoginCallback callback) {
    // The bridge and clients must exist before the URL loads, so the page's prompt calls and the
    // 100 percent injection can reach them.
    initWebView();
    this.readyParam = param;
    this.loginType = loginType;
    this.callback = callback;
    loadLoginUrl();
  }

  @Override
  protected void onDetachedFromWindow() {
    if (jsHandler != null) {
      // Dropping queued messages here keeps handleJsMessage from running after the view has left
      // the window.
      jsHandler.removeCallbacksAndMessages(null);
      jsHandler = null;
    }

    if (bridge != null) {
      bridge.detach();
    }
    super.onDetachedFromWindow();
  }


  public void setMessageId(int messageId) {
    this.messageId = messageId;
  }


}
