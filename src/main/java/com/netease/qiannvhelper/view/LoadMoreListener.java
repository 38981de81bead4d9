/*
 * Callback the load-more footer calls when its retry view is clicked.
 */
package com.netease.qiannvhelper.view;

public interface LoadMoreListener {
    void onRetry();
}
