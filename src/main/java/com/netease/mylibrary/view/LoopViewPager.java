/*
 * setAdapter wraps a LoopPagerAdapter in an inner PagerAdapter that stretches the count and passes
 * raw positions through, and the LoopPagerAdapter reduces them with modulo. The page-change
 * listener reduces the position the same way before calling the adapter's onPageSelected, so
 * setAdapter must have run before any page is selected.
 */
package com.netease.mylibrary.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages go round: a swipe past the last page shows the first and back. It
 * repeats the adapter's pages many times and starts in the middle.
 */
public class LoopViewPager extends ViewPager {
    private static final int LOOPS = 1000;

    private LoopPagerAdapter loopAdapter;

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                loopAdapter.onPageSelected(position % loopAdapter.getCount());
            }
        });
    }

    public void setAdapter(final LoopPagerAdapter adapter) {
        loopAdapter = adapter;
        super.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                int count = adapter.getCount();
                // A single page is not repeated, so it cannot be swiped onto itself.
                return count > 1 ? count * LOOPS : count;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return adapter.instantiateItem(container, position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                adapter.destroyItem(container, position, object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return adapter.isViewFromObject(view, object);
            }
        });
        // Always lands on page 0: with 3 pages the start is 3 * 1000 / 2 = 1500, and 1500 % 3 = 0,
        // which leaves 1500 positions to swipe either way.
        setCurrentItem(adapter.getCount() * LOOPS / 2, false);
    }
}
