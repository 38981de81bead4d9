/*
 * Measures the title area once layout has run: it removes itself so it fires only once, stores the
 * width in the adapter, and rebinds every row so each can apply the introduction visibility check.
 */
package com.netease.qiannvhelper.feed;

import android.view.ViewTreeObserver;

class TitleLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final NewsAdapter adapter;
    final NewsViewHolder holder;

    TitleLayoutListener(NewsAdapter adapter, NewsViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onGlobalLayout() {
        this.holder.titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        this.adapter.titleWidth = this.holder.getTitleWidth();
        this.adapter.notifyDataSetChanged();
    }
}
