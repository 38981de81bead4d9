/*
 * On API levels 11 through 16 only, removes three named JavaScript interfaces from the given
 * WebView, with level 11 being the first where removeJavascriptInterface exists. Other levels are
 * left unchanged. Catching Throwable means any failure is only logged.
 */
package com.netease.loginapi.web;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

import com.netease.loginapi.LoginLog;

public class WebViewJsInterfaces {

    private static final String TAG = WebViewJsInterfaces.class.getSimpleName();

    public static final void removeJsInterfaces(final WebView webView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < 17) {
            removeLegacyInterfaces(webView);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static final void removeLegacyInterfaces(final WebView webView) {
        try {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Throwable e) {
            LoginLog.logWarn(TAG, LoginLog.toStackString(e));
        }
    }

}
