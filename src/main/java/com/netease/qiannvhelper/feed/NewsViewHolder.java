/*
 * Holds one news row's views, looked up once by id, and the news item last bound to it, which the
 * row's click listener reads when the row is tapped.
 */
package com.netease.qiannvhelper.feed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.NewsItem;

class NewsViewHolder extends RecyclerView.ViewHolder {

    ImageView imageView;
    TextView introView;
    View itemView;
    /**
     * Set by NewsAdapter on each bind; null until the first bind.
     */
    NewsItem newsItem;
    TextView dateView;
    final NewsFragment fragment;
    TextView titleView;

    public NewsViewHolder(NewsFragment fragment, View itemView) {
        super(itemView);
        this.fragment = fragment;
        this.itemView = itemView;
        this.imageView = (ImageView) itemView.findViewById(R.id.image_view);
        this.titleView = (TextView) itemView.findViewById(R.id.text_view_title);
        this.introView = (TextView) itemView.findViewById(R.id.text_view_introduction);
        this.dateView = (TextView) itemView.findViewById(R.id.text_view_date);
        this.itemView.setOnClickListener(new NewsItemClickListener(this, fragment));
    }

    /**
     * Width left for title text after padding: e.g. a 600 px view with 16 px padding on each side
     * gives 568. Before layout the view width is 0, so the result is 0 or negative.
     */
    public int getTitleWidth() {
        return (this.titleView.getWidth() - this.titleView.getPaddingStart()) - this.titleView.getPaddingEnd();
    }
}
