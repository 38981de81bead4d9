/*
 * Holds the banner header row: it finds the looping pager and page indicator in the inflated view
 * and gives the pager a banner adapter that reports page changes to that indicator.
 */
package com.netease.qiannvhelper.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.netease.mylibrary.view.LoopViewPager;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.view.PageControlView;

class BannerViewHolder extends RecyclerView.ViewHolder {

    NewsBannerAdapter bannerAdapter;
    final NewsFragment fragment;
    private PageControlView pageControl;
    private LoopViewPager viewPager;

    public BannerViewHolder(NewsFragment newsFragment, View itemView) {
        super(itemView);
        this.fragment = newsFragment;
        this.viewPager = (LoopViewPager) itemView.findViewById(R.id.view_pager);
        this.pageControl = (PageControlView) itemView.findViewById(R.id.view_page_control);
        this.bannerAdapter = new NewsBannerAdapter(newsFragment);
        this.bannerAdapter.pageControl = this.pageControl;
        this.viewPager.setAdapter(this.bannerAdapter);
    }

    /**
     * Replaces the adapter rather than notifying the old one, so the pager reads the fragment's
     * current banner list again. The indicator is assigned before setAdapter because the adapter's
     * getCount writes to it.
     */
    public void reloadBanner() {
        this.bannerAdapter = new NewsBannerAdapter(this.fragment);
        this.bannerAdapter.pageControl = this.pageControl;
        this.viewPager.setAdapter(this.bannerAdapter);
    }
}
