/*
 * Checks that WeChatShare sends web page and text messages to WeChat in an Intent when the WeChat
 * package is installed, choosing the chat or timeline scene by its last argument. Without WeChat
 * it only shows a toast. sentRequest reads each started Intent back as a SendMessageToWX.Req so
 * its fields can be compared.
 */
package com.netease.share.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.qiannvhelper.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeChatShareTest {
    private Activity activity;
    private Bitmap logo;

    @Before
    public void setUp() {
        // Builds a fresh activity for each test; the logo is decoded from a raw resource as the
        // thumbnail source.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        logo = BitmapFactory.decodeStream(activity.getResources().openRawResource(R.raw.ic_share_logo));
    }

    private SendMessageToWX.Req sentRequest() {
        // Takes the oldest started intent not yet read, so reads must follow the order of the
        // shares.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // fromBundle rebuilds the request from the intent extras the SDK wrote.
        req.fromBundle(intent.getExtras());
        return req;
    }

    @Test
    public void sharesPageAndTextToChatAndTimelineWhenWeChatIsInstalled() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering the package makes WeChat appear installed to the package manager.
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        new WeChatShare(activity).shareWebpage("Title", "Desc", "http://api.example/news/1", logo, false);
        SendMessageToWX.Req req = sentRequest();
        // false as the last argument picks the chat scene; true, used below, picks the timeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Title", req.message.title);
        assertEquals("Desc", req.message.description);
        assertEquals("http://api.example/news/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The thumbnail must be bytes that decode back into a bitmap.
        assertTrue(BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length) != null);
        // Transaction ids begin with the message kind.
        assertTrue(req.transaction.startsWith("webpage"));

        new WeChatShare(activity).shareText("hole text", true);
        req = sentRequest();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("hole text", ((WXTextObject) req.message.mediaObject).text);
        assertTrue(req.transaction.startsWith("text"));
        // With WeChat installed, no toast is shown.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWeChatOnlyTheToastShows() {
        WeChatShare share = new WeChatShare(activity);
        share.shareWebpage("Title", "Desc", "http://api.example/news/1", logo, true);
        share.shareText("hole text", false);
        // Both shares end in the no-WeChat toast and start nothing.
        assertEquals(activity.getString(R.string.toast_no_weixin), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
