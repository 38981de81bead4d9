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
    public Fragment getItem(int i) {
        // getItem is called to instantiate the fragment for the given page.
        return i == GuidanceFragment.guidanceImages.length - 1 ? LastGuidancePageFragment.newInstance(GuidanceFragment.guidanceImages[i]):
                GuidancePageFragment.newInstance(GuidanceFragment.guidanceImages[i]);
    }

    @Override
    public int getCount() {
        return GuidanceFragment.guidanceImages.length;
    }
}
