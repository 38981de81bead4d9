/*
 * Robolectric tests drive the news list in TabHostActivity: the banner pager with its page dots,
 * paged rows under a footer that reads loading, retry or a no-more text, pull refresh, and row and
 * banner taps that start web pages. Each test opens the tab through openNewsTab, which empties
 * NewsActions.pagesAsked, so every request the screen makes is recorded from the first page on.
 * The row, dot, shownBanner and footer helpers turn views into strings or objects for the
 * assertions, and scrollDown moves the list to its end. NewsActions.down switches the answers
 * between failing and working.
 */
package com.netease.qiannvhelper.feed;

import static com.netease.qiannvhelper.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mylibrary.WebViewActivity;
import com.netease.mylibrary.view.RefreshLayout;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.ShareWebViewActivity;
import com.netease.qiannvhelper.TabHostActivity;
import com.netease.qiannvhelper.bean.ShareInfo;

import java.time.Duration;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.NewsActions;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    @BeforeClass
    public static void startStandIns() throws Exception {
        // Runs once for the whole class, so both tests share what it starts; per-test state such
        // as pagesAsked is reset in openNewsTab instead.
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    /**
     * setup() takes the activity through create, start and resume. The wait needs a second child,
     * because child 0 is the banner header and child 1 the first news row, and that row's image
     * must report CENTER_CROP before the helper returns.
     */
    private static RecyclerView openNewsTab() throws InterruptedException {
        NewsActions.pagesAsked.clear();
        TabHostActivity activity = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view);
        until(() -> list.getChildCount() > 1
                && ((ImageView) list.getChildAt(1).findViewById(R.id.image_view)).getScaleType() == ImageView.ScaleType.CENTER_CROP);
        return list;
    }

    /**
     * Only for item rows, which carry all three text views, for example "维护公告 | 本周四例行维护。 |
     * 2017-07-15".
     */
    private static String row(View row) {
        return ((TextView) row.findViewById(R.id.text_view_title)).getText() + " | "
                + ((TextView) row.findViewById(R.id.text_view_introduction)).getText() + " | "
                + ((TextView) row.findViewById(R.id.text_view_date)).getText();
    }

    /**
     * The tests compare these bitmaps with assertSame, so the check depends on the dots swapping
     * the same two bitmap objects rather than drawing new ones.
     */
    private static Bitmap dot(ViewGroup dots, int index) {
        return ((BitmapDrawable) ((ImageView) dots.getChildAt(index)).getDrawable()).getBitmap();
    }

    /**
     * ViewPager lays its pages side by side, so the page on screen is the child whose left edge
     * equals the pager's horizontal scroll offset; mid-scroll no child matches and the helper
     * fails.
     */
    private static View shownBanner(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX())
                return pager.getChildAt(i);
        throw new AssertionError("no banner shown");
    }

    /**
     * At most 40 steps of 100 px, ending early once the list can't move down. Each step idles the
     * main looper for 50 ms so load-more requests and the layout that follows can run.
     */
    private static void scrollDown(RecyclerView list) {
        for (int i = 0; i < 40 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Returns "none" when no no-more view is attached, the no-more text when it is visible,
     * "retry" when the retry view is visible, and "loading" otherwise.
     */
    private static String footer(RecyclerView list) {
        TextView noMore = (TextView) list.findViewById(R.id.view_no_more);
        return noMore == null ? "none" : noMore.getVisibility() == View.VISIBLE ? noMore.getText().toString()
                : list.findViewById(R.id.view_retry).getVisibility() == View.VISIBLE ? "retry" : "loading";
    }

    @Test
    public void listsPagesRetriesRefreshesAndShowsTheKeptFirstPage() throws Exception {
        RecyclerView list = openNewsTab();
        ViewGroup dots = (ViewGroup) list.findViewById(R.id.view_page_control);
        // Two dots, one for each banner.
        assertEquals(2, dots.getChildCount());
        Bitmap active = dot(dots, 0);
        Bitmap inactive = dot(dots, 1);
        ViewPager pager = (ViewPager) list.findViewById(R.id.view_pager);
        // After one page forward the first dot takes the inactive bitmap and the second the active
        // one.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        assertSame(inactive, dot(dots, 0));
        assertSame(active, dot(dots, 1));
        assertEquals(ImageView.ScaleType.CENTER_CROP, ((ImageView) shownBanner(pager)).getScaleType());
        assertEquals("维护公告 | 本周四例行维护。 | 2017-07-15", row(list.getChildAt(1)));

        // Requests fail from here on, so the load of page 2 that the scroll starts ends on the
        // retry footer.
        NewsActions.down(true);
        scrollDown(list);
        until(() -> "retry".equals(footer(list)));
        // Scrolling away and back must not ask again: pagesAsked below holds page 2 only twice,
        // once failed and once retried.
        list.scrollBy(0, -300);
        scrollDown(list);
        assertEquals("retry", footer(list));
        NewsActions.down(false);
        list.findViewById(R.id.view_retry).performClick();
        // One header, six rows from pages 1 and 2, and one footer.
        until(() -> list.getAdapter().getItemCount() == 1 + 6 + 1);
        scrollDown(list);
        until(() -> list.getAdapter().getItemCount() == 1 + 7 + 1);
        scrollDown(list);
        assertEquals("没有更多了", footer(list));
        assertEquals("开发者问答 | 开发组回答玩家提问。 | 2017-07-11", row(list.getChildAt(list.getChildCount() - 2)));
        // Page 1 on open, page 2 failed, page 2 retried, then page 3.
        assertEquals(Arrays.asList(1, 2, 2, 3), NewsActions.pagesAsked);

        list.scrollToPosition(0);
        RefreshLayout refresh = (RefreshLayout) list.getParent();
        refresh.startRefresh(); // what a pull ends in (Robolectric runs no view animation to the end)
        until(() -> !refresh.isRefreshing());
        assertEquals(Arrays.asList(1, 2, 2, 3, 1), NewsActions.pagesAsked);
        // The refresh asks page 1 again and replaces the list, leaving three rows between header
        // and footer.
        assertEquals(1 + 3 + 1, list.getAdapter().getItemCount());

        // With requests failing, a new screen still shows the first page at once. pagesAsked isn't
        // cleared here, so size 6 is the five earlier requests plus this screen's failed one,
        // which ends in the no-network toast.
        NewsActions.down(true);
        TabHostActivity again = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        RecyclerView kept = (RecyclerView) again.findViewById(R.id.recycler_view);
        assertEquals("维护公告 | 本周四例行维护。 | 2017-07-15", row(kept.getChildAt(1)));
        until(() -> NewsActions.pagesAsked.size() == 6 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(again.getString(R.string.library_hint_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals("维护公告 | 本周四例行维护。 | 2017-07-15", row(kept.getChildAt(1)));
    }

    @Test
    public void rowsAndBannersOpenTheirPagesSharedWhenTheyCanBe() throws Exception {
        RecyclerView list = openNewsTab();
        // A row tap opens the shareable web page, carrying the row's title, introduction and image
        // as ShareInfo.
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://forum.example/news/8 新闻", opened.getStringExtra("url") + " " + opened.getStringExtra("title"));
        ShareInfo share = opened.getParcelableExtra("share");
        assertEquals("维护公告 本周四例行维护。 http://api.example/files/news.png", share.title + " " + share.description + " " + share.imageUrl);

        ViewPager pager = (ViewPager) list.findViewById(R.id.view_pager);
        shownBanner(pager).performClick();
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://forum.example/news/101", opened.getStringExtra("url"));

        // Passing false skips the smooth scroll, so shownBanner finds the new page straight away.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        shownBanner(pager).performClick(); // no description: nothing to share
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://forum.example/news/102 新闻", opened.getStringExtra("url") + " " + opened.getStringExtra("title"));
    }
}
