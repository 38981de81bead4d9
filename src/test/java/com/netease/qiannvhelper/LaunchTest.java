/*
 * Drives the app's launch under Robolectric: SplashyActivity's first-run guidance and its later
 * skip, then TabHostActivity's tabs, top-bar title and button, update dialog and launch-intent
 * routing. StandIns is started once before any test in the class and stopped after all of them.
 * The helpers build a TabHostActivity with setup() and then drain the main looper, so posted work
 * such as tab changes has run before assertions read the views. Started activities are taken one
 * at a time from the application's shadow queue, so each nextStarted() call consumes one intent.
 */
package com.netease.qiannvhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.netease.mylibrary.prefs.AppPrefs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

import standin.StandIns;
import standin.VersionActions;

/** The launch: SplashyActivity, its guidance, and the tab screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    static final String PACKAGE = "com.netease.qiannvhelper";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    /**
     * Runs the tasks currently due on the main looper; the tests call it after any action whose
     * effect is posted rather than applied at once.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the oldest intent recorded as started on the application, or null when none is waiting,
     * which the first test uses to show that the splash has not moved on yet.
     */
    static Intent nextStarted() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * The intent becomes the activity's launch intent, and null lets Robolectric supply a default.
     * Idling afterwards lets posted start-up work finish before the caller looks at the title or
     * tabs.
     */
    static TabHostActivity tabHost(Intent intent) {
        TabHostActivity activity = Robolectric.buildActivity(TabHostActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static String title(TabHostActivity activity) {
        return ((TextView) activity.findViewById(R.id.top_bar_title)).getText().toString();
    }

    static FragmentTabHost tabs(TabHostActivity activity) {
        return (FragmentTabHost) activity.findViewById(R.id.fragment_tab_host);
    }

    @Test
    public void firstLaunchShowsTheGuidanceOnceThenGoesStraightToTheTabs() {
        SplashyActivity splashy = Robolectric.buildActivity(SplashyActivity.class).setup().get();
        idle();
        ViewPager pager = (ViewPager) splashy.findViewById(R.id.view_pager);
        // Four guidance pages, and nothing is started while they show; the button that leaves the
        // guidance is pressed only after moving to the last page, index 3.
        assertEquals(4, pager.getAdapter().getCount());
        assertNull(nextStarted());
        // false turns off the smooth scroll, so the page switches at once instead of animating.
        pager.setCurrentItem(3, false);
        idle();
        pager.findViewById(R.id.guidance_button).performClick();
        assertEquals(TabHostActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splashy.isFinishing());

        // Robolectric resets application state between tests, so the second launch must happen in
        // this same test to see what the first one stored. Here no pager is built and the splash
        // forwards straight to the tabs and finishes.
        SplashyActivity later = Robolectric.buildActivity(SplashyActivity.class).setup().get();
        idle();
        assertNull(later.findViewById(R.id.view_pager));
        assertEquals(TabHostActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    /** Robolectric's TabHost keeps the tabs itself (no TabWidget); a tab is chosen as a click would. */
    @Test
    public void fiveTabsWithIconsAndTheTitleAndButtonFollowTheTab() {
        TabHostActivity activity = tabHost(null);
        ShadowTabHost tabs = shadowOf((TabHost) tabs(activity));
        // The tab specs are looked up by tag, and the tags are these titles, so titles[i] and
        // icons[i] must stay paired in tab order.
        String[] titles = {"新闻", "任务", "树洞", "同人站", "我"};
        int[] icons = {R.drawable.ic_tab_news, R.drawable.ic_tab_task, R.drawable.ic_tab_tree_hole,
                R.drawable.ic_tab_tong_ren, R.drawable.ic_tab_home};
        for (int i = 0; i < 5; i++) {
            // The shadow of the spec keeps the indicator view that was set on the tab, which holds
            // the name text and the icon image.
            View tab = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag(titles[i]))).getIndicatorAsView();
            assertEquals(titles[i], ((TextView) tab.findViewById(R.id.text_view_name)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) tab.findViewById(R.id.image_view_icon)).getDrawable())
                    .getCreatedFromResId());
        }
        // getSpecByTag returns null for an unknown tag, so this shows there is no tag beyond the
        // five titles.
        assertNull(tabs.getSpecByTag("5"));
        ImageView button = (ImageView) activity.findViewById(R.id.top_bar_action_item);
        assertEquals("新闻", title(activity));
        // The top-bar button depends on the tab: hidden on tabs 0 and 1, a write icon on tab 2,
        // and on tab 4 a settings icon whose click starts SettingActivity.
        assertEquals(View.GONE, button.getVisibility());

        // Changing the tab in code goes through the same change handling as a click; idle lets the
        // title and button update before they are read.
        tabs(activity).setCurrentTab(2);
        idle();
        assertEquals("树洞", title(activity));
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(R.drawable.ic_top_bar_item_write, shadowOf(button.getDrawable()).getCreatedFromResId());

        tabs(activity).setCurrentTab(4);
        idle();
        assertEquals("我", title(activity));
        assertEquals(R.drawable.ic_top_bar_item_setting, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());

        tabs(activity).setCurrentTab(1);
        idle();
        assertEquals("任务", title(activity));
        assertEquals(View.GONE, button.getVisibility());
    }

    @Test
    public void aNewerVersionOnTheServerShowsTheUpdateDialog() throws Exception {
        // Makes the version service report version code 9, "1.0.5", with its title, notes and
        // link. The finally block puts back code 8 and "1.0.4", which the other tests here and in
        // SettingActivityTest rely on.
        VersionActions.hold(PACKAGE, 9, "1.0.5", "1.0.5 版本", "新功能", "http://apps.example/b.apk", false);
        try {
            tabHost(null);
            AlertDialog dialog = null;
            // The dialog appears asynchronously, so the loop sleeps, drains the main looper and
            // checks again, giving up after 10 seconds. The assertNotNull that follows then
            // reports the timeout.
            for (long end = System.currentTimeMillis() + 10000; dialog == null && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                idle();
                dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            }
            assertNotNull(dialog);
            assertTrue(dialog.isShowing());
            assertEquals("新功能", shadowOf(dialog).getMessage().toString());
            assertEquals("1.0.5 版本", shadowOf(dialog).getTitle().toString());

            // The next launch the same day offers the saved release: found during onCreate, shown at onResume.
            tabHost(null);
            // A different dialog instance shows that the second activity built and showed its own,
            // and did not just leave the first one as the latest.
            assertNotSame(dialog, ShadowDialog.getLatestDialog());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            VersionActions.hold(PACKAGE, 8, "1.0.4", "1.0.4 版本", "当前发布的版本。",
                    "http://apps.example/download/app-1.0.4.apk", false);
        }
    }

    @Test
    public void launchIntentSelectsTheTaskTabOrOpensTheQueue() {
        // The "activity_name" extra picks the start tab: "task" selects tab 1.
        TabHostActivity activity = tabHost(new Intent().putExtra("activity_name", "task"));
        assertEquals(1, tabs(activity).getCurrentTab());
        assertEquals("任务", title(activity));

        // "queue" selects tab 4 and also starts QueueActivity on top, while the tab screen stays
        // open and does not finish.
        activity = tabHost(new Intent().putExtra("activity_name", "queue"));
        assertEquals(4, tabs(activity).getCurrentTab());
        assertEquals("我", title(activity));
        assertEquals(QueueActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}
