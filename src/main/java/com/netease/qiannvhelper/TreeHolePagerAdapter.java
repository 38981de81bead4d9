/*
 * Two-page adapter for the tree-hole pager. Position 0 returns the activity's treeHoleManager
 * fragment and any other position returns followManager.
 */
package com.netease.qiannvhelper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

class TreeHolePagerAdapter extends FragmentPagerAdapter {

    final MyTreeHoleActivity activity;

    public TreeHolePagerAdapter(MyTreeHoleActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // Fragments come from the activity's fields, so the same instances serve on each call.
        return position == 0 ? activity.treeHoleManager : activity.followManager;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
