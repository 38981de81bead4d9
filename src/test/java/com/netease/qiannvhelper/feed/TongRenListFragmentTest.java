/*
 * Drives the TongRen tab of TabHostActivity under Robolectric and checks its behaviour end to end:
 * the two-column card grid, paging through a failed and then retried page, pull refresh, returning
 * to the tab, the stored first page when loads fail, and opening a card. openTab builds the screen
 * and waits for a settled first page. card, footer and scrollDown turn views into comparable
 * strings and page through the list. TongRenActions.pagesAsked records each page number requested,
 * and down switches load failures on and off.
 */
package com.netease.qiannvhelper.feed;

import static com.netease.qiannvhelper.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mylibrary.view.RefreshLayout;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.TabHostActivity;
import com.netease.qiannvhelper.TongRenShowItemActivity;
import com.netease.qiannvhelper.bean.TongRenItemBean;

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

import standin.StandIns;
import standin.TongRenActions;

@RunWith(RobolectricTestRunner.class)
public class TongRenListFragmentTest {
    /**
     * StandIns.start brings up the push, passport, app and web servers once for the whole class;
     * stop, after all tests, also fails if any session token was sent in cleartext.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    /** Opens the TongRen tab (tab 3) of a new tab screen; waits until its first card shows and the refresh ended. */
    static RecyclerView openTab() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the tab host and its
        // fragments exist before the tab is switched.
        TabHostActivity activity = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        ((FragmentTabHost) activity.findViewById(R.id.fragment_tab_host)).setCurrentTab(3);
        // Runs the queued main-looper work, so the tab's fragment is added and has a view before
        // it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("同人站").getView()
                .findViewById(R.id.recycler_view);
        // Loading is asynchronous, so this waits for more than one card, the first card's image at
        // CENTER_CROP and the refresh indicator stopped; the list's parent is the RefreshLayout.
        until(() -> list.getChildCount() > 1 && ((ImageView) list.getChildAt(0).findViewById(R.id.item_image))
                .getScaleType() == ImageView.ScaleType.CENTER_CROP && !((RefreshLayout) list.getParent()).isRefreshing());
        return list;
    }

    /** The intent that tapping the card of this title (on the tab's first screen) starts. */
    public static Intent tapItem(String title) throws InterruptedException {
        RecyclerView list = openTab();
        // Clicks every card on screen whose title matches, not just the first; cards without a
        // title view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = (TextView) list.getChildAt(i).findViewById(R.id.item_title);
            if (titleView != null && title.equals(titleView.getText().toString()))
                list.getChildAt(i).findViewById(R.id.item_click_view).performClick();
        }
        // Robolectric returns null here when no click started an activity, for example when the
        // title is not among the cards laid out.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Renders a card as its title, the resource name of its mark drawable and its image height in
     * pixels, e.g. "江湖夜雨 ic_tongren_mark_record 145".
     */
    private static String card(View card) {
        ImageView image = (ImageView) card.findViewById(R.id.item_image);
        // getCreatedFromResId gives the drawable's source resource id, which getResourceEntryName
        // turns into a name that can be compared.
        int mark = shadowOf(((ImageView) card.findViewById(R.id.item_identifying)).getDrawable()).getCreatedFromResId();
        return ((TextView) card.findViewById(R.id.item_title)).getText() + " "
                + card.getResources().getResourceEntryName(mark) + " " + image.getHeight();
    }

    private static void scrollDown(RecyclerView list) {
        // Takes at most 40 steps of 100 px (4000 px) and stops early at the bottom; idling 50 ms
        // per step lets the adapter's loading and layout run between steps.
        for (int i = 0; i < 40 && list.canScrollVertically(1); i++) {
            list.scrollBy(0, 100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String footer(RecyclerView list) {
        TextView noMore = (TextView) list.findViewById(R.id.view_no_more);
        // The footer view is found only while it is attached inside the list, hence "none";
        // otherwise this gives the no-more text, "retry", or "loading" when neither is visible.
        return noMore == null ? "none" : noMore.getVisibility() == View.VISIBLE ? noMore.getText().toString()
                : list.findViewById(R.id.view_retry).getVisibility() == View.VISIBLE ? "retry" : "loading";
    }

    @Test
    public void gridPagesRetriesRefreshesKeepsTheFirstPageAndOpensAnItem() throws Exception {
        // pagesAsked is static and persists across the class, so it is cleared before the order of
        // requests is checked.
        TongRenActions.pagesAsked.clear();
        RecyclerView list = openTab();
        assertEquals(2, ((StaggeredGridLayoutManager) list.getLayoutManager()).getSpanCount());
        // column width (320 px - 30 dp) / 2 = 145; image height = 145 x image_height / image_width
        assertEquals("归墟（三） ic_tongren_mark_article 108 | 春日游园图 ic_tongren_mark_image 217 | 江湖夜雨 ic_tongren_mark_record 145",
                card(list.getChildAt(0)) + " | " + card(list.getChildAt(1)) + " | " + card(list.getChildAt(2)));
        // Six cards from page one plus one footer row.
        assertEquals(6 + 1, list.getAdapter().getItemCount());

        // With loads failing, scrolling to the end asks for page 2 and the footer turns to retry.
        TongRenActions.down(true);
        scrollDown(list);
        until(() -> "retry".equals(footer(list)));
        TongRenActions.down(false);
        // Tapping retry asks for page 2 again; its three cards bring the count from 6 + 1 to 9 +
        // 1.
        list.findViewById(R.id.view_retry).performClick();
        until(() -> list.getAdapter().getItemCount() == 9 + 1);
        scrollDown(list);
        // Scrolling on shows the end-of-list footer without asking for a page 3, as the request
        // list below confirms.
        assertEquals("没有更多了", footer(list));
        assertEquals("灯会 ic_tongren_mark_image 217", card(list.getChildAt(list.getChildCount() - 2)));
        // Page 1, the failed page 2, then the retried page 2.
        assertEquals(Arrays.asList(1, 2, 2), TongRenActions.pagesAsked);

        list.scrollToPosition(0);
        RefreshLayout refresh = (RefreshLayout) list.getParent();
        refresh.startRefresh(); // what a pull ends in
        until(() -> !refresh.isRefreshing());
        // A refresh asks for page 1 only and replaces the loaded pages, so the count drops back
        // from 9 + 1 to 6 + 1.
        assertEquals(Arrays.asList(1, 2, 2, 1), TongRenActions.pagesAsked);
        assertEquals(6 + 1, list.getAdapter().getItemCount());

        FragmentTabHost tabs = (FragmentTabHost) list.getRootView().findViewById(R.id.fragment_tab_host);
        // Leaving for tab 0 and coming back to tab 3 must not start a refresh.
        tabs.setCurrentTab(0);
        shadowOf(Looper.getMainLooper()).idle();
        tabs.setCurrentTab(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(((RefreshLayout) tabs.findViewById(R.id.refresh_layout)).isRefreshing()); // back within the hour: no reload

        TongRenActions.down(true);
        // openTab builds a new activity, so its first load is the fifth request.
        RecyclerView kept = openTab(); // the first page kept in tongrens.txt, while the server fails
        // Waits for that failed request and its toast before comparing; the toast is the
        // no-network hint.
        until(() -> TongRenActions.pagesAsked.size() == 5 && ShadowToast.getTextOfLatestToast() != null);
        assertEquals(kept.getContext().getString(R.string.library_hint_no_network), ShadowToast.getTextOfLatestToast());
        assertEquals("归墟（三） ic_tongren_mark_article 108", card(kept.getChildAt(0)));
        TongRenActions.down(false);

        // The second card of the stored page opens the detail screen with the card's bean in the
        // "data" extra.
        kept.getChildAt(1).findViewById(R.id.item_click_view).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TongRenShowItemActivity.class.getName(), opened.getComponent().getClassName());
        TongRenItemBean item = opened.getParcelableExtra("data");
        assertEquals("31 tu 春日游园图 游园一景，与诸君共赏。", item.id + " " + item.type + " " + item.title + " " + item.description);
    }
}
