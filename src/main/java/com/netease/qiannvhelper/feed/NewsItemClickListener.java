/*
 * Opens the news item bound to a row when the row is tapped, after recording an "action_open_news"
 * event and building share data from the item. The holder's newsItem is read at click time, so a
 * reused row opens the item it was last bound to. Shareable items open in the sharing page, others
 * in a plain web page when their url is non-empty, and anything else is ignored.
 */
package com.netease.qiannvhelper.feed;

import android.text.TextUtils;
import android.view.View;

import com.netease.mobidroid.DATracker;
import com.netease.mylibrary.WebViewActivity;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.ShareWebViewActivity;
import com.netease.qiannvhelper.bean.ShareInfo;

class NewsItemClickListener implements View.OnClickListener {

    final NewsViewHolder holder;
    final NewsFragment fragment;

    NewsItemClickListener(NewsViewHolder holder, NewsFragment fragment) {
        this.holder = holder;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        DATracker.getInstance().trackEvent("action_open_news");
        ShareInfo shareInfo = new ShareInfo(this.holder.newsItem.title, this.holder.newsItem.description, this.holder.newsItem.url, this.holder.newsItem.imageUrl);
        if (shareInfo.canShare()) {
            ShareWebViewActivity.launch(this.holder.fragment.getContext(), this.holder.newsItem.url, this.holder.fragment.getString(R.string.app_activity_news), shareInfo);
        } else if (!TextUtils.isEmpty(shareInfo.url)) {
            WebViewActivity.start(this.holder.fragment.getContext(), this.holder.newsItem.url, this.holder.fragment.getString(R.string.app_activity_news));
        }
    }
}
