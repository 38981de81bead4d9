package com.netease.mylibrary.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages for a LoopViewPager. getCount() is the real number of pages; positions beyond it wrap
 * around, so createView and onPageSelected always get a real position.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    public abstract View createView(Context context, int position);

    public void onPageSelected(int position) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = createView(container.getContext(), position % getCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
