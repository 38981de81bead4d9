/*
 * Checks the two paths WeiboShare can take. With the Weibo app installed, the request goes to it
 * in an Intent and no token is stored. Without the app, web authorization yields a token that
 * WeiboTokenStore saves and later shares reuse. WeiboShareAPIImpl keeps the last request and its
 * token in static fields, which the tests read.
 */
package com.netease.share.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.qiannvhelper.R;
import com.sina.weibo.sdk.api.share.WeiboShareAPIImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Those fields are static and would carry over between tests, so they are cleared first.
        WeiboShareAPIImpl.lastRequest = null;
        WeiboShareAPIImpl.lastToken = null;
    }

    @Test
    public void sendsToTheWeiboAppWhenInstalled() {
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        // Installing the package makes isWeiboAppInstalled return true.
        shadowOf(activity.getPackageManager()).installPackage(weibo);
        Bitmap logo = BitmapFactory.decodeStream(activity.getResources().openRawResource(R.raw.ic_share_logo_weibo));

        new WeiboShare(activity, true).shareWebpage("Title", "Desc", "http://api.example/news/1", logo);
        assertEquals("com.sina.weibo", shadowOf(activity).getNextStartedActivity().getPackage());
        assertEquals("Title", WeiboShareAPIImpl.lastRequest.multiMessage.mediaObject.title);
        assertEquals("Desc", WeiboShareAPIImpl.lastRequest.multiMessage.mediaObject.description);
        assertEquals("http://api.example/news/1", WeiboShareAPIImpl.lastRequest.multiMessage.mediaObject.actionUrl);
        assertNotNull(WeiboShareAPIImpl.lastRequest.multiMessage.mediaObject.thumbData);
        // The app path does not authorize, so no token is stored.
        assertNull(WeiboTokenStore.readToken(activity));
    }

    @Test
    public void withoutTheAppWebAuthTokenIsSavedAndUsedForLaterShares() {
        // Starts with no stored token, so this share must authorize on the web.
        assertNull(WeiboTokenStore.readToken(activity));
        new WeiboShare(activity, true).shareText("hole text");
        assertEquals("hole text", WeiboShareAPIImpl.lastRequest.multiMessage.textObject.text);
        String token = WeiboTokenStore.readToken(activity).getToken();
        assertEquals(token, WeiboShareAPIImpl.lastToken);

        // The API makes a new random token whenever none is passed in, so an equal token here
        // proves the stored one was handed over.
        new WeiboShare(activity, true).shareText("second");
        assertEquals("second", WeiboShareAPIImpl.lastRequest.multiMessage.textObject.text);
        assertEquals(token, WeiboShareAPIImpl.lastToken);
        // Neither share starts an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
