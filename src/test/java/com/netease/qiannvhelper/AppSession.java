/*
 * Drives one app launch under Robolectric with native graphics on a 360x640 dp xhdpi screen. It
 * builds SplashyActivity and runs the looper. If a guidance pager is present, it jumps to the last
 * page and presses the button. It then takes the activity that was started next and builds
 * TabHostActivity from that intent. For each screen it prints the visible view tree and writes a
 * PNG of the decor view.
 */
package com.netease.qiannvhelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import standin.StandIns;

/**
 * One launch of the app as a user starts it (run by RunApp, not by surefire): SplashyActivity,
 * through the guidance on a first launch, into TabHostActivity; prints each screen's views and
 * saves a screenshot of each under target/screenshots/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppSession.RealTabHost.class, AppSession.RealTabSpec.class})
public class AppSession {

    /** Robolectric's own TabHost keeps tabs apart from the TabWidget; these let the real one draw them. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Together with RealTabHost, replaces Robolectric's TabHost shadows; both are listed in the
    // class's Config.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    @Test
    public void launch() throws Exception {
        // A short settle lets the splash screen post its next step before the guidance is looked
        // for.
        Activity splashy = Robolectric.buildActivity(SplashyActivity.class).setup().get();
        settle(500);
        ViewPager guidance = (ViewPager) splashy.findViewById(R.id.view_pager);
        // The pager is only there when the guidance is shown; otherwise the splash screen has gone
        // straight on.
        if (guidance != null) {
            show(splashy, "guidance");
            // The last index is count minus one, which is the page that has the button that ends
            // the guidance.
            guidance.setCurrentItem(guidance.getAdapter().getCount() - 1, false);
            settle(200);
            guidance.findViewById(R.id.guidance_button).performClick();
        }
        // Throws if nothing was started, since the launch must end in a started activity.
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("started: " + next.getComponent().getShortClassName());
        // Building from the started intent keeps any extras the splash screen put on it.
        Activity tabs = Robolectric.buildActivity(TabHostActivity.class, next).setup().get();
        settle(3000);
        show(tabs, "tab-host");
    }

    /** Runs the main looper for a while so background answers arrive. */
    private static void settle(long millis) throws InterruptedException {
        // Idles every 20 ms until the time is up, then idles once more to run anything posted near
        // the end.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        dump(root, "");
        // Sized from the laid-out decor view; Bitmap.createBitmap throws if the width or height is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screenshots/" + name + ".png");
        // Creates target/screenshots if it is missing, so the first run can write its file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** The shown views: class, place, size and any text. */
    private static void dump(View view, String indent) {
        // Hidden and gone views are skipped together with their children.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Any TextView subclass, such as a Button, also has its text printed.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Left and top are relative to the parent view, not to the screen.
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getLeft() + "," + view.getTop() + " "
                + view.getWidth() + "x" + view.getHeight() + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
