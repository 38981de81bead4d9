/*
 * Handles a tap on one banner page by recording an "action_open_news" event and building share
 * data from the banner's news item. It opens the item's url with the news activity title: the
 * sharing page when the share data allows sharing, otherwise a plain web page if the url is
 * non-empty.
 */
package com.netease.qiannvhelper.feed;

import android.text.TextUtils;
import android.view.View;

import com.netease.mobidroid.DATracker;
import com.netease.mylibrary.WebViewActivity;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.ShareWebViewActivity;
import com.netease.qiannvhelper.bean.NewsItem;
import com.netease.qiannvhelper.bean.ShareInfo;

class BannerClickListener implements View.OnClickListener {

    /**
     * The adapter is kept only to reach its fragment, which supplies the context and the title
     * string.
     */
    final NewsBannerAdapter bannerAdapter;
    final NewsItem newsItem;

    BannerClickListener(NewsBannerAdapter bannerAdapter, NewsItem newsItem) {
        this.bannerAdapter = bannerAdapter;
        this.newsItem = newsItem;
    }

    @Override
    public void onClick(View v) {
        DATracker.getInstance().trackEvent("action_open_news");
        ShareInfo shareInfo = new ShareInfo(this.newsItem.title, this.newsItem.description, this.newsItem.url, this.newsItem.imageUrl);
        if (shareInfo.canShare()) {
            ShareWebViewActivity.launch(this.bannerAdapter.fragment.getContext(), this.newsItem.url, this.bannerAdapter.fragment.getString(R.string.app_activity_news), shareInfo);
        } else if (!TextUtils.isEmpty(shareInfo.url)) {
            WebViewActivity.start(this.bannerAdapter.fragment.getContext(), this.newsItem.url, this.bannerAdapter.fragment.getString(R.string.app_activity_news));
        }
    }
}
