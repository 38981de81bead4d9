/*
 * Builds the main screen's five tabs on a FragmentTabHost from three parallel arrays, where the
 * title, icon and fragment class at one index describe one tab. setupTabs inflates a custom
 * indicator view for each index and registers the fragment class with no arguments.
 */
package com.netease.qiannvhelper.util;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.feed.CachedTreeHoleFragment;
import com.netease.qiannvhelper.feed.HomeFragment;
import com.netease.qiannvhelper.feed.NewsFragment;
import com.netease.qiannvhelper.feed.TaskListFragment;
import com.netease.qiannvhelper.feed.TongRenListFragment;

public class MainTabs {
    /**
     * All three arrays must keep equal length and order: setupTabs loops over TAB_TITLES.length
     * and indexes the others, so a shorter array throws ArrayIndexOutOfBoundsException. Titles
     * also serve as tab tags.
     */
    public static String[] TAB_TITLES = new String[]{"新闻", "任务", "树洞", "同人站", "我"};
    public static int[] TAB_ICONS = new int[]{
            R.drawable.ic_tab_news,
            R.drawable.ic_tab_task,
            R.drawable.ic_tab_tree_hole,
            R.drawable.ic_tab_tong_ren,
            R.drawable.ic_tab_home
    };
    public static Class[] TAB_CLASSES = new Class[]{
            NewsFragment.class,
            TaskListFragment.class,
            CachedTreeHoleFragment.class,
            TongRenListFragment.class,
            HomeFragment.class
    };

    private static View buildTabView(LayoutInflater inflater, int position) {
        // Inflated with no parent, so no parent layout params are applied to the root.
        View view = inflater.inflate(R.layout.layout_tab_view, null);
        TextView name = (TextView) view.findViewById(R.id.text_view_name);
        ((ImageView) view.findViewById(R.id.image_view_icon)).setImageResource(TAB_ICONS[position]);
        name.setText(TAB_TITLES[position]);
        return view;
    }

    public static void setupTabs(Context context, FragmentTabHost tabHost) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Removes the dividers drawn between tab indicators.
        tabHost.getTabWidget().setDividerDrawable(null);
        for (int i = 0; i < TAB_TITLES.length; i++) {
            tabHost.addTab(tabHost.newTabSpec(TAB_TITLES[i]).setIndicator(buildTabView(inflater, i)), TAB_CLASSES[i], null);
        }
    }
}
