/*
 * Browser-chrome hooks for WebViewFragment. It forwards page titles and window-close requests to
 * the host and feeds load progress into the progress bar. It also writes JavaScript console output
 * to the log, shows alert() text in a MessageDialog, and supplies a fresh WebView when a page asks
 * for a new window. Like WebPageClient, it null-checks the fragment's host and progressBar,
 * because those fields are cleared on detach and when the view is destroyed.
 */
package com.netease.mylibrary.ui;

import android.os.Message;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.netease.mylibrary.dialog.MessageDialog;

class WebViewChromeClient extends WebChromeClient {
    final WebViewFragment fragment;

    WebViewChromeClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        if (fragment.host != null) {
            fragment.host.onWindowClose();
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("JS", consoleMessage.message() + " -- From line "
                + consoleMessage.lineNumber() + " of "
                + consoleMessage.sourceId());
        // Returning true marks the console message as handled here.
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // The popup WebView is returned to the page through the transport; it is not added to any
        // layout here.
        final WebView urlPopWebView = new WebView(fragment.getContext());
        urlPopWebView.setWebViewClient(new PopupWebViewClient(this));

        final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(urlPopWebView);
        // Sending the message completes the handoff, and without it the requesting page would
        // never receive its new window.
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        MessageDialog.newInstance(message).show(fragment.getFragmentManager(), "alert");
        // confirm() runs right after show() returns, so the script continues without waiting for
        // the user to close the dialog.
        result.confirm();
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (fragment.progressBar != null) {
            fragment.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // Titles reach the host only while the fragment is attached.
        if (fragment.host != null) {
            fragment.host.setTitle(title);
        }
    }
}
