/*
 * Hosts a JavaScript-enabled WebView whose starting URL comes from arguments or from saved state.
 * onCreate settles the URL. onViewCreated then attaches WebPageClient and WebViewChromeClient,
 * exposes a JsBridge to pages as Android, registers this fragment as the download listener and
 * loads the page. loadUrl can switch pages later. If the activity implements WebViewHost, it
 * receives title, back-state and window-close events through the two clients. progressBar and
 * webView exist only between onViewCreated and onDestroyView, and host only while the fragment is
 * attached.
 */
package com.netease.mylibrary.ui;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.netease.mylibrary.net.JsBridge;
import com.netease.mylibrary.net.Logger;
import com.netease.qiannvhelper.R;

public class WebViewFragment extends Fragment implements DownloadListener {
    /**
     * Package-private so the two client classes can drive it; null outside the view's lifetime.
     */
    ProgressBar progressBar;
    /**
     * Set in onAttach only when the activity implements WebViewHost, and cleared in onDetach.
     */
    WebViewHost host;
    private WebView webView;
    /**
     * The page to show; it is saved in onSaveInstanceState, restored in onCreate and replaced by
     * loadUrl.
     */
    private String url;

    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Lets the host send the back key into page history: returns true after stepping back, or
     * false when there is nothing to go back to so the caller can handle back itself. Call it only
     * while the view exists, because webView is read without a null check.
     */
    public boolean goBackIfPossible() {
        boolean hasGoBack = false;
        if (webView.canGoBack()) {
            hasGoBack = true;
            webView.goBack();
        }
        return hasGoBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WebViewHost) {
            host = (WebViewHost) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A url that is already set, for example by loadUrl before onCreate, takes precedence over
        // both saved state and arguments.
        if (TextUtils.isEmpty(url)) {
            // Saved state comes before arguments because it holds the latest URL, including one
            // set by loadUrl, rather than the one the fragment was created with.
            if (savedInstanceState != null) {
                url = savedInstanceState.getString("url");
                Logger.log("savedInstanceState != null" + url);
            } else {
                Bundle args = getArguments();
                url = args.getString("url");
                Logger.log("getArguments()" + url);
            }
        }
        Logger.log("onCreate:" + url);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.web_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Disables long-press handling on the WebView, such as text selection.
        webView.setLongClickable(false);

        webView.setWebViewClient(new WebPageClient(this));
        webView.setWebChromeClient(new WebViewChromeClient(this));
        // Pages can call JsBridge's exposed methods through a JavaScript object named Android.
        webView.addJavascriptInterface(new JsBridge(getContext()), "Android");

        webView.setDownloadListener(this);
        
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // With multiple-window support off, the WebView does not call onCreateWindow; links that
        // target a new window load in this view instead.
        settings.setSupportMultipleWindows(false);
        // Appends a fixed marker to the default user agent so servers can identify requests from
        // this app.
        settings.setUserAgentString(settings.getUserAgentString() + " qian_nv_help_android");

        Logger.log("onViewCreated url:" + url);
        // A fragment created without a URL shows an empty view until loadUrl is called.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public boolean canGoBack() {
        return webView != null && webView.canGoBack();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    /**
     * Stores url so it survives recreation. With a live view it clears the history and loads the
     * page now; otherwise onViewCreated loads it later.
     */
    public void loadUrl(String url) {
        Log.i("ZZM_TEST", "loadUrl url:" + url);
        this.url = url;
        if (webView != null) {
            webView.clearHistory();
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        progressBar = null;
        webView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log("onSaveInstanceState:" + url);
        // onCreate reads this key back when the fragment is recreated.
        outState.putString("url", url);
    }

    /**
     * Passes file downloads started by the page to the system DownloadManager, which shows a
     * notification while downloading and after it completes; only the URL goes into the request.
     */
    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        DownloadManager downloadManager = (DownloadManager) getContext().getSystemService(Context.DOWNLOAD_SERVICE);
        downloadManager.enqueue(request);
    }
}
