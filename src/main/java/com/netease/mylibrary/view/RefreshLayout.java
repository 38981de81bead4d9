package com.netease.mylibrary.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around a list. The spinner is on (isRefreshing() true) before the listener is
 * told, whether the user pulled or the code called startRefresh().
 */
public class RefreshLayout extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener {
    private OnRefreshLoadMoreListener listener;

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnRefreshListener(this);
    }

    public void setOnRefreshListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
    }

    public void startRefresh() {
        setRefreshing(true);
        onRefresh();
    }

    public void finishRefresh() {
        setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        if (listener != null) {
            listener.onRefresh();
        }
    }
}
