/*
 * Checks that PhotoViewActivity loads the image named by image_path into its photoView, at the
 * image's own 60-pixel width or at the width given by image_width and image_height, and that a
 * single tap finishes the screen. show builds the activity and polls for up to 10 seconds until
 * the view has a drawable.
 */
package com.netease.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewActivityTest {
    static final String IMAGE = "http://res.assets.example/files/photo.png"; // 60 x 40

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    static PhotoViewActivity show(Intent intent) throws InterruptedException {
        PhotoViewActivity activity = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().get();
        // Each round idles the main looper so anything posted to it can run, then sleeps 20 ms;
        // after the deadline the activity is returned anyway, and the test fails on the null
        // drawable.
        for (long end = System.currentTimeMillis() + 10000; activity.photoView.getDrawable() == null
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return activity;
    }

    @Test
    public void imageLoadsIntoZoomableViewWithOrWithoutSizeAndTapCloses() throws Exception {
        assertEquals(60, show(new Intent().putExtra("image_path", IMAGE)).photoView.getDrawable().getIntrinsicWidth());

        PhotoViewActivity activity = show(new Intent().putExtra("image_path", IMAGE)
                .putExtra("image_width", 30).putExtra("image_height", 20));
        assertEquals(30, activity.photoView.getDrawable().getIntrinsicWidth());
        assertFalse(activity.isFinishing());
        long now = SystemClock.uptimeMillis();
        activity.photoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
        activity.photoView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
        // Moves the main looper clock on by a second, so tap handling posted with a delay runs
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
