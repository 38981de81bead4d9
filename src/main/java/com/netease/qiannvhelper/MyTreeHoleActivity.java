/*
 * Hosts two fragments, a TreeHoleFragment and a TreeHoleListFragment, in a ViewPager. A two-button
 * RadioGroup and a sliding underline are kept in step with the pager. When the page changes, the
 * matching radio button is checked, and the tab check listener handles the other direction. Scroll
 * callbacks move the underline by half the screen width per page. A SharePanel is created over its
 * frame layout and hidden at startup.
 */
package com.netease.qiannvhelper;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.netease.qiannvhelper.feed.TreeHoleFragment;
import com.netease.qiannvhelper.feed.TreeHoleListFragment;
import com.netease.qiannvhelper.view.SharePanel;

public class MyTreeHoleActivity extends TrackingActivity implements ViewPager.OnPageChangeListener {

    ViewPager pager;
    TreeHoleFragment treeHoleManager;
    TreeHoleListFragment followManager;
    public SharePanel sharePanel;
    private View tabLine;
    private RadioGroup tabGroup;
    /**
     * Half the screen width in pixels, one slot per tab; it is both the underline's width and the
     * step its left margin moves per page.
     */
    public int tabLineWidth;
    /**
     * Index of the page last synced to the radio group; onPageSelected uses it to skip re-checking
     * the tab that is already shown.
     */
    int currentTab;

    private void updateTabLineWidth() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        tabLineWidth = metrics.widthPixels / 2;
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        params.width = tabLineWidth;
        tabLine.setLayoutParams(params);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLine.getLayoutParams();
        // Example: on a 1080 px wide screen tabLineWidth is 540, so halfway from page 0 to page 1
        // (position 0, offset 0.5) gives a left margin of 270.
        params.leftMargin = (int) (tabLineWidth * (position + positionOffset));
        tabLine.setLayoutParams(params);
    }

    @Override
    public void onPageSelected(int state) {
        if (currentTab != state) {
            int id;
            currentTab = state;
            // Only index 0 maps to the first button; any other index checks the second.
            if (state == 0) {
                id = R.id.radio_button_my;
            } else {
                id = R.id.radio_button_concerned;
            }
            tabGroup.check(id);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_tree_hole);

        TextView titleView = (TextView) findViewById(R.id.top_bar_title);
        if (titleView != null) {
            titleView.setText(getTitle());
        }
        View back = findViewById(R.id.top_bar_button_back);
        if (back != null) {
            back.setOnClickListener(new MyTreeHoleBackListener(this));
        }
        tabGroup = (RadioGroup) findViewById(R.id.radio_group);
        tabGroup.setOnCheckedChangeListener(new TreeHoleTabCheckListener(this));
        treeHoleManager = TreeHoleFragment.newInstance();
        followManager = TreeHoleListFragment.newInstance();

        pager = (ViewPager) findViewById(R.id.view_pager);
        currentTab = 0;
        if (pager != null) {
            pager.setAdapter(new TreeHolePagerAdapter(this, getSupportFragmentManager()));

            pager.addOnPageChangeListener(this);
            // Starting on page 0 and checking the first button lines up the pager and the tabs
            // before any page callback fires.
            pager.setCurrentItem(currentTab);
            tabGroup.check(R.id.radio_button_my);
        }
        sharePanel = new SharePanel(this, findViewById(R.id.frame_layout_share_panel));
        sharePanel.hidePanel(false);

        tabLine = findViewById(R.id.image_view_tab_line);
        // The underline must be looked up before this call, which reads its layout params; its
        // width is computed once here from the current display metrics.
        updateTabLineWidth();
    }

}
