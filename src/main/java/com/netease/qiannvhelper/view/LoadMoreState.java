/*
 * Display states of the load-more footer; LoadMoreViewHolder maps each one to view visibility.
 */
package com.netease.qiannvhelper.view;

enum LoadMoreState {
    NO_SHOW,
    LOADING,
    ERROR,
    NO_MORE,
    HAS_MORE,
    // 没结果，不允许下拉刷新
    NOTHING,
    // 没结果，允许下拉刷新
    ERROR_PULL_DOWN_TO_RELOAD
}
