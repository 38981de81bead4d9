package com.netease.mylibrary.view;

/**
 * Told by RefreshLayout when a refresh starts, by a pull or by startRefresh().
 */
public interface OnRefreshLoadMoreListener {
    void onRefresh();
}
