/*
 * Page-load hooks for WebViewFragment's WebView. When a load starts it shows and resets the
 * fragment's progress bar. When a load finishes it hides the bar and tells the host whether back
 * navigation is possible. tel: links go to the system instead of being loaded. It reads the
 * fragment's package-private progressBar and host fields, which are null after the view is
 * destroyed or the fragment detaches.
 */
package com.netease.mylibrary.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class WebPageClient extends WebViewClient {
    final WebViewFragment fragment;

    WebPageClient(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.GONE);
        }
        if (fragment.host != null) {
            // Lets the host refresh its back control after each page load, since the history may
            // have changed.
            fragment.host.updateBackState(view.canGoBack());
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (fragment.progressBar != null) {
            fragment.progressBar.setVisibility(View.VISIBLE);
            fragment.progressBar.setProgress(0);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result = true;
        // Returning true stops the WebView from loading the URL; a tel: link is instead sent as an
        // ACTION_VIEW intent, for example to the dialer.
        if (url.startsWith("tel:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            fragment.startActivity(intent);
        } else {
            try {
                Log.i("ZZM_TEST", "跳转 url:" + URLDecoder.decode(url, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                e.printStackTrace();
            }
            // All other URLs keep the default WebViewClient behavior, which returns false so the
            // WebView loads them itself.
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }
}
