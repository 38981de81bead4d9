/*
 * Forwards clicks on the footer's retry view to the holder's listener, read at click time, and
 * does nothing while that listener is null.
 */
package com.netease.qiannvhelper.view;

import android.view.View;

final class LoadMoreRetryListener implements View.OnClickListener{
    final LoadMoreViewHolder holder;
    LoadMoreRetryListener(LoadMoreViewHolder holder){
        this.holder = holder;
    }
    @Override
    public void onClick(View v) {
        if (null != holder.listener) {
            holder.listener.onRetry();
        }
    }
}
