/*
 * Checks the notification bar over TabHostActivity's tabs. Each tab shows its own notice, and
 * tapping the bar opens that notice in WebViewActivity and hides it. Closing a notice keeps it
 * hidden across tab switches and new activities, while a newer notice for a tab shows again.
 * NewsActions holds or releases notice responses, counts notice requests and sets the notice
 * served, and the loaded notices end up in PreferenceHelper's top notification.
 */
package com.netease.qiannvhelper.util;

import static com.netease.qiannvhelper.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.netease.mylibrary.WebViewActivity;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.TabHostActivity;
import com.netease.qiannvhelper.prefs.PreferenceHelper;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.NewsActions;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NotificationBarTest {
    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    /** Selects the tab as its tap does (Robolectric's TabHost keeps no clickable tab widget) and
     *  returns what the bar shows ("" when hidden). */
    private static String tap(TabHostActivity activity, int tab) {
        ((FragmentTabHost) activity.findViewById(R.id.fragment_tab_host)).setCurrentTab(tab);
        // 400 ms of main-looper time lets posted and delayed work run before the bar is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return shown(activity);
    }

    private static String shown(TabHostActivity activity) {
        // A bar that is not VISIBLE reads as "", so a hidden bar and an empty one are not told
        // apart.
        return activity.findViewById(R.id.frame_layout_notification).getVisibility() != View.VISIBLE ? ""
                : ((TextView) activity.findViewById(R.id.text_view_notification_title)).getText().toString();
    }

    @Test
    public void barShowsTheTabsNoticeOpensItClosesForGoodAndShowsANewerOne() throws Exception {
        // noticeRequests counts across the class, so the later checks are made relative to this
        // baseline.
        int asked = NewsActions.noticeRequests();
        // Holding the responses keeps the notices loading while the tabs change.
        NewsActions.holdNotices(true);
        TabHostActivity activity = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        assertEquals("", tap(activity, 3)); // tab switches while the notices load start no other load
        assertEquals("", tap(activity, 0));
        NewsActions.holdNotices(false);
        // Once released, the single load stores the notices; the bar is empty on tab 1 and shows
        // tab 0's notice when tab 0 is selected again.
        until(() -> PreferenceHelper.getTopNotification(activity).length() > 0);
        assertEquals(asked + 1, NewsActions.noticeRequests());
        assertEquals("", tap(activity, 1));
        assertEquals("服务器将于今晚维护", tap(activity, 0));

        activity.findViewById(R.id.frame_layout_notification).performClick();
        // The bar starts WebViewActivity with the notice's url and title extras, then hides
        // itself.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://forum.example/notice/3 通知", opened.getStringExtra("url") + " " + opened.getStringExtra("title"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("", shown(activity));

        assertEquals("树洞新规", tap(activity, 2));
        // Closing tab 2's notice hides it, and it stays hidden after leaving the tab and
        // returning.
        activity.findViewById(R.id.image_button_notification_close).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals("", shown(activity));
        assertEquals("", tap(activity, 0));
        assertEquals("", tap(activity, 2));

        // A new activity loads the notices again (asked + 2) but keeps tab 2's closed notice
        // hidden.
        TabHostActivity later = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        until(() -> NewsActions.noticeRequests() == asked + 2);
        assertEquals("", tap(later, 2));
        // A notice with id 4 replaces the closed one; the next activity's load picks it up and
        // shows it on tab 2, while tab 0's notice, opened earlier, stays hidden.
        NewsActions.notice("3", 4, "树洞新规（修订）", "http://forum.example/notice/4");
        TabHostActivity newer = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        until(() -> NewsActions.noticeRequests() == asked + 3 && PreferenceHelper.getTopNotification(newer).contains("修订"));
        assertEquals("树洞新规（修订）", tap(newer, 2));
        assertEquals("", tap(newer, 0));
    }
}
