/*
 * Drives WebViewActivity through its web view's shadow. It covers the start intent, the settings
 * and title, back and close buttons that follow the page history, tel links and JavaScript alerts.
 * It also covers the Android JsBridge, whose calls download files, send WebViewAction broadcasts
 * or start the video screen. The second test shows that the page's own title is used when no title
 * was passed.
 */
package com.netease.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.netease.mylibrary.net.JsBridge;
import com.netease.qiannvhelper.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void pageLoadsWithTitleGoesBackThenClosesAndServesThePage() {
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.start(caller, "http://forum.example/a", "论坛");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        TextView title = (TextView) activity.findViewById(R.id.top_bar_title);
        View close = activity.findViewById(R.id.top_bar_button_close);
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        ShadowWebView shadowWeb = shadowOf(web);
        assertEquals("http://forum.example/a", shadowWeb.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUserAgentString().endsWith(" qian_nv_help_android"));
        shadowWeb.getWebChromeClient().onReceivedTitle(web, "页面标题");
        // A title given to start wins over the one the page reports.
        assertEquals("论坛", title.getText().toString());
        assertEquals(View.INVISIBLE, close.getVisibility());

        // Two history entries make going back possible, and after onPageFinished the close button
        // turns visible.
        shadowWeb.pushEntryToHistory("http://forum.example/a"); // a link on the page followed
        shadowWeb.pushEntryToHistory("http://forum.example/b");
        shadowWeb.getWebViewClient().onPageFinished(web, "http://forum.example/b");
        assertEquals(View.VISIBLE, close.getVisibility());
        activity.findViewById(R.id.top_bar_button_back).performClick();
        // With history to go back to, the back button calls goBack once and keeps the screen open.
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // tel: links return true, so the web view does not load them, and they open as an
        // ACTION_VIEW intent instead.
        assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // An ordinary http link returns false and stays in the web view, even with a '%' that is
        // not followed by two hex digits.
        assertFalse(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web, "http://forum.example/s?q=100%"));

        // The alert is shown as a dialog fragment tagged alert once the main looper has run.
        shadowWeb.getWebChromeClient().onJsAlert(web, "http://forum.example/a", "签到成功", new JsResult(r -> { }));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment alert = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert");
        assertEquals("签到成功", ((TextView) alert.getDialog().findViewById(android.R.id.message)).getText().toString());

        JsBridge bridge = (JsBridge) shadowWeb.getJavascriptInterface("Android");
        bridge.downloadFile("http://res.assets.example/a.apk");
        shadowWeb.getDownloadListener().onDownloadStart("http://res.assets.example/b.apk", "", "", "", 1);
        // The bridge's downloadFile and the web view's download listener each enqueue one
        // DownloadManager request.
        assertEquals(2, shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        bridge.loadUrl("http://forum.example/c");
        bridge.login();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // loadUrl broadcast first and login second, so the reload is the second-to-last broadcast.
        Intent reload = broadcasts.get(broadcasts.size() - 2);
        assertEquals("com.netease.action.WebViewAction", reload.getAction());
        assertEquals("clear_history http://forum.example/c", reload.getStringExtra("action") + " " + reload.getStringExtra("url"));
        assertEquals("go_to_login", broadcasts.get(broadcasts.size() - 1).getStringExtra("action"));
        bridge.showVideo("http://res.assets.example/v.mp4");
        // The video screen is started from the application, so its intent is read from the
        // application's shadow.
        Intent video = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://res.assets.example/v.mp4", video.getStringExtra("view_url"));

        // A second back press finishes the screen instead of going back.
        activity.findViewById(R.id.top_bar_button_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTitleThePageTitleShows() {
        // With only url in the intent, the title the page reports fills the top bar.
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "http://forum.example/a")).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "页面标题");
        assertEquals("页面标题", ((TextView) activity.findViewById(R.id.top_bar_title)).getText().toString());
    }
}
