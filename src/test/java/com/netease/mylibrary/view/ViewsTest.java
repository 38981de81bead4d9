/*
 * Checks two custom views in a plain activity. RefreshLayout must already report refreshing when
 * its listener is called and must stop after finishRefresh. LoopViewPager with three pages must
 * wrap in both directions: one step back from the first page selects the last, and stepping
 * forward past the last returns to the first. The adapter's createView must only ever see real
 * positions 0 to 2.
 */
package com.netease.mylibrary.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    @Test
    public void refreshIsOnBeforeTheListenerHearsAndTheLoopPagerWraps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RefreshLayout refresh = new RefreshLayout(activity, null);
        final List<Boolean> refreshingWhenTold = new ArrayList<>();
        // The cast gives the lambda its target type; the listener records isRefreshing() at the
        // moment it is called.
        refresh.setOnRefreshListener((OnRefreshLoadMoreListener) () -> refreshingWhenTold.add(refresh.isRefreshing()));
        refresh.startRefresh();
        assertEquals("[true]", refreshingWhenTold.toString());
        refresh.finishRefresh();
        assertFalse(refresh.isRefreshing());

        LoopViewPager pager = new LoopViewPager(activity, null);
        activity.setContentView(pager);
        final List<Integer> created = new ArrayList<>();
        final List<Integer> selected = new ArrayList<>();
        pager.setAdapter(new LoopPagerAdapter() {
            public int getCount() {
                return 3;
            }

            public View createView(Context context, int position) {
                created.add(position);
                return new TextView(context);
            }

            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // Selection starts at page 0 once the adapter is set and the looper has run; one step back
        // wraps to page 2.
        pager.setCurrentItem(pager.getCurrentItem() - 1, false); // back from the first page
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        // Trace: 0 from setting the adapter, 2 from stepping back, then 0 and 1 from stepping
        // forward twice, wrapping from 2 to 0.
        assertEquals("[0, 2, 0, 1]", selected.toString());
        // Whatever internal item the pager scrolls to, the positions handed to createView are
        // mapped into the range 0 to 2.
        for (int position : created)
            assertTrue(position >= 0 && position < 3);
    }
}
