/*
 * Supplies the banner pager's pages from the fragment's bannerItems: each page is a clickable
 * ImageView showing the item's large image. The pageControl indicator follows the page count and
 * current page. The owner must set pageControl before the pager asks for the count, since getCount
 * and onPageSelected write to it.
 */
package com.netease.qiannvhelper.feed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.netease.mylibrary.net.Logger;
import com.netease.mylibrary.view.LoopPagerAdapter;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.NewsItem;
import com.netease.qiannvhelper.view.PageControlView;

class NewsBannerAdapter extends LoopPagerAdapter {

    PageControlView pageControl;
    final NewsFragment fragment;

    NewsBannerAdapter(NewsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // The indicator is updated on every count read, so it tracks the current bannerItems size.
        this.pageControl.setPageNum(this.fragment.bannerItems.size());
        return this.fragment.bannerItems.size();
    }

    @Override
    public View createView(Context context, final int position) {
        final ImageView imageView = new ImageView(context);
        imageView.setClickable(true);
        final NewsItem item = (NewsItem) this.fragment.bannerItems.get(position);
        // Without a large image url, a cropped default drawable is shown. Otherwise CENTER_INSIDE
        // frames the loading placeholder until BannerImageListener switches the view to
        // CENTER_CROP.
        if (TextUtils.isEmpty(item.largeImageUrl)) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(R.drawable.status_image_news_top_default);
        } else {
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            Glide.with(this.fragment).load(item.largeImageUrl).error(R.drawable.status_image_load_error).placeholder(R.drawable.status_image_loading).listener(new BannerImageListener(this, imageView)).into(imageView);
        }
        // Banners without a url get no click listener, so tapping them does nothing.
        if (!TextUtils.isEmpty(item.url)) {
            imageView.setOnClickListener(new BannerClickListener(this, item));
        }
        return imageView;
    }

    @Override
    public void onPageSelected(int position) {
        Logger.log("onPageSelected:" + position);
        this.pageControl.setCurrentPage(position);
    }
}
