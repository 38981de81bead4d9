/*
 * Checks that YiXinShare sends web page and text messages to the YiXin app as Intent extras,
 * choosing the scene from its last argument, and that a request failing its checks starts nothing.
 * setUp installs the YiXin package, so every test runs with the app present.
 */
package com.netease.share.yixin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.netease.qiannvhelper.R;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YiXinShareTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageInfo yiXin = new PackageInfo();
        yiXin.packageName = "im.yixin";
        shadowOf(activity.getPackageManager()).installPackage(yiXin);
    }

    @Test
    public void sendsPageAndTextToChatAndTimeline() {
        Bitmap logo = BitmapFactory.decodeStream(activity.getResources().openRawResource(R.raw.ic_share_logo));
        new YiXinShare(activity).shareWebpage("Title", "Desc", "http://api.example/news/1", logo, true);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("im.yixin", sent.getPackage());
        assertEquals("Title", sent.getStringExtra("_yxmessage_title"));
        assertEquals("Desc", sent.getStringExtra("_yxmessage_description"));
        assertEquals("http://api.example/news/1", sent.getStringExtra("_yxwebpagemessagedata_webpageurl"));
        byte[] thumb = sent.getByteArrayExtra("_yxmessage_thumbdata");
        // The thumbnail is sent scaled to 48 px wide.
        assertEquals(48, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
        // true gives scene 1; the default of -1 makes the check fail if the extra is missing.
        assertEquals(1, sent.getIntExtra("_yxapi_sendmessagetoyx_req_scene", -1));

        new YiXinShare(activity).shareText("hole text", false);
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("hole text", sent.getStringExtra("_yxtextmessagedata_text"));
        // false gives scene 0.
        assertEquals(0, sent.getIntExtra("_yxapi_sendmessagetoyx_req_scene", -1));
    }

    @Test
    public void requestsFailingTheChecksAreNotSent() {
        // A 200 x 200 bitmap of random colours, seeded with 1 so every run draws the same pixels;
        // such noise compresses poorly, and the share rejects it.
        Bitmap noise = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                noise.setPixel(x, y, random.nextInt());
        YiXinShare share = new YiXinShare(activity);
        share.shareWebpage("Title", "Desc", "http://api.example/news/1", noise, false);
        // A null text is rejected as well.
        share.shareText(null, true);
        // Neither request reaches the app.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
