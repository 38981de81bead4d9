/*
 * Checks ShareWebViewActivity opened through its launch helper: the loaded page and title, the
 * back and close buttons against the web history, and the share panel sending the given ShareInfo
 * to each target. No server is involved. A target app counts as installed once a PackageInfo is
 * added to the shadow package manager, and shares are read either from the intents the activity
 * starts or from the static WeiboShareAPIImpl.lastRequest.
 */
package com.netease.qiannvhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.netease.qiannvhelper.bean.ShareInfo;
import com.sina.weibo.sdk.api.share.WeiboShareAPIImpl;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ShareWebViewActivityTest {

    /**
     * Only the package name is set; the share code checks for the package by that name.
     */
    private static void install(Activity activity, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** Opens the share panel and taps one of its buttons; the panel is hidden afterwards. */
    private static void share(ShareWebViewActivity activity, int button) {
        // The panel must show after the share button and be hidden again after a target is tapped.
        View panel = activity.findViewById(R.id.frame_layout_share_panel);
        activity.findViewById(R.id.top_bar_action_item_button).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(button).performClick();
        // The panel hides after a delay, so 400 ms of looper time are run before its visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void backWalksHistoryCloseShowsWithHistoryAndThePanelSharesThePage() {
        // A plain Activity acts as the caller, so the intent built by launch() can be taken from
        // its started queue and used to build the screen under test.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ShareWebViewActivity.launch(caller, "http://forum.example/news/8", "新闻",
                new ShareInfo("维护公告", "本周四例行维护。", "http://forum.example/news/8", "http://api.example/files/news.png"));
        ShareWebViewActivity activity = Robolectric.buildActivity(ShareWebViewActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.web_view);
        ShadowWebView shadowWeb = shadowOf(web);
        Button close = (Button) activity.findViewById(R.id.top_bar_button_close);
        Button action = (Button) activity.findViewById(R.id.top_bar_action_item_button);
        assertEquals("http://forum.example/news/8", shadowWeb.getLastLoadedUrl());
        assertEquals("新闻", ((TextView) activity.findViewById(R.id.top_bar_title)).getText().toString());
        // The close button stays invisible until the page has history to go back through.
        assertEquals(View.INVISIBLE, close.getVisibility());
        assertEquals(View.VISIBLE + " 分享", action.getVisibility() + " " + action.getText());

        // Two history entries and a finished page let the activity see that it can go back, so
        // close shows. Back then calls goBack once instead of finishing.
        shadowWeb.pushEntryToHistory("http://forum.example/news/8");
        shadowWeb.pushEntryToHistory("http://forum.example/news/7");
        shadowWeb.getWebViewClient().onPageFinished(web, "http://forum.example/news/7");
        assertEquals(View.VISIBLE, close.getVisibility());
        activity.findViewById(R.id.top_bar_button_back).performClick();
        assertEquals(1, shadowWeb.getGoBackInvocations());
        assertFalse(activity.isFinishing());

        install(activity, "com.tencent.mm");
        share(activity, R.id.button_share_weixin);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // The share request is rebuilt from the intent's extras to read its title, description and
        // page URL.
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent.getExtras());
        assertEquals("维护公告 本周四例行维护。 http://forum.example/news/8",
                req.message.title + " " + req.message.description + " " + ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        // lastRequest is static, so it is cleared first to make sure the assertion sees only this
        // share.
        WeiboShareAPIImpl.lastRequest = null;
        share(activity, R.id.button_share_weibo);
        assertEquals("http://forum.example/news/8", WeiboShareAPIImpl.lastRequest.multiMessage.mediaObject.actionUrl);

        install(activity, "im.yixin");
        share(activity, R.id.button_share_yixin_line_time);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("im.yixin", sent.getPackage());
        assertEquals("http://forum.example/news/8", sent.getStringExtra("_yxwebpagemessagedata_webpageurl"));
        assertEquals(1, sent.getIntExtra("_yxapi_sendmessagetoyx_req_scene", -1));

        // Cancel hides the panel and starts nothing.
        share(activity, R.id.button_share_cancel);
        assertNull(shadowOf(activity).getNextStartedActivity());
        activity.findViewById(R.id.top_bar_action_item_button).performClick();
        // With the panel open, system back only hides it, and the activity keeps running; close
        // then finishes it even though there is history.
        activity.onBackPressed(); // system back hides the panel first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.frame_layout_share_panel).getVisibility());
        assertFalse(activity.isFinishing());
        close.performClick();
        assertTrue(activity.isFinishing());
    }
}
