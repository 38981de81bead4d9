/*
 * Supplies the guidance pages to the ViewPager from GuidanceFragment.guidanceImages, one page per
 * image. The last index gets a LastGuidancePageFragment with the finish button, and every other
 * index gets a plain GuidancePageFragment. With four images, positions 0 to 2 are plain pages and
 * position 3 is the last page.
 */
package com.netease.mylibrary.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class GuidancePagerAdapter extends FragmentPagerAdapter {
    final GuidanceFragment host;

    public GuidancePagerAdapter(GuidanceFragment fragment, FragmentManager fm) {
        super(fm);
        host = fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return position == GuidanceFragment.guidanceImages.length - 1 ? LastGuidancePageFragment.newInstance(GuidanceFragment.guidanceImages[position]):
                GuidancePageFragment.newInstance(GuidanceFragment.guidanceImages[position]);
    }

    @Override
    public int getCount() {
        return GuidanceFragment.guidanceImages.length;
    }
}
