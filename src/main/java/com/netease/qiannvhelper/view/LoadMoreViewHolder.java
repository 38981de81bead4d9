/*
 * Footer row for a RecyclerView list that shows a status text, a loading view or a retry view
 * according to a LoadMoreState. Callers switch states through the public setState methods. Each
 * one forwards to setState, which sets the visibility of the three child views and the text.
 * Clicks on the retry view reach the listener through LoadMoreRetryListener.
 */
package com.netease.qiannvhelper.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.qiannvhelper.R;

public class LoadMoreViewHolder extends RecyclerView.ViewHolder {

    public LoadMoreState state;

    public TextView retryView;
    public TextView noMoreText;
    public LinearLayout loadingView;
    public LoadMoreListener listener;

    public LoadMoreViewHolder(LayoutInflater inflater, ViewGroup root, LoadMoreListener listener) {
        // Inflates without attaching, since RecyclerView adds the row itself. The listener is
        // assigned after the other constructor has already set the NO_SHOW state.
        this(inflater.inflate(R.layout.layout_load_more, root, false));
        this.listener = listener;
    }

    /**
     * When the holder is built through this constructor alone, its listener is null and retry
     * clicks do nothing.
     */
    public LoadMoreViewHolder(View itemView) {
        super(itemView);
        noMoreText = (TextView) itemView.findViewById(R.id.view_no_more);
        loadingView = (LinearLayout) itemView.findViewById(R.id.linear_layout_loading);
        retryView = (TextView) itemView.findViewById(R.id.view_retry);
        retryView.setOnClickListener(new LoadMoreRetryListener(this));
        // state is still null here, so this call passes the equality check and hides all three
        // views.
        setState(LoadMoreState.NO_SHOW);
    }

    private void setState(LoadMoreState newState) {
        // Repeated calls with the current state return early, so the views change only on a real
        // transition. Writing the public state field directly would make the next setState to that
        // value skip the view update.
        if (state == newState)
            return;
        state = newState;
        switch (state) {
            case NO_SHOW:
                noMoreText.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.INVISIBLE);
                retryView.setVisibility(View.INVISIBLE);
                break;
            case NO_MORE:
                noMoreText.setVisibility(View.VISIBLE);
                noMoreText.setText(R.string.load_more_no_more);
                loadingView.setVisibility(View.INVISIBLE);
                retryView.setVisibility(View.INVISIBLE);
                break;
            case NOTHING:
                noMoreText.setVisibility(View.VISIBLE);
                noMoreText.setText(R.string.load_more_nothing);
                loadingView.setVisibility(View.INVISIBLE);
                retryView.setVisibility(View.INVISIBLE);
                break;
            case ERROR_PULL_DOWN_TO_RELOAD:
                noMoreText.setVisibility(View.VISIBLE);
                noMoreText.setText(R.string.load_more_pull_down_to_reload);
                loadingView.setVisibility(View.INVISIBLE);
                retryView.setVisibility(View.INVISIBLE);
                break;
            case HAS_MORE:
            // HAS_MORE and LOADING look the same on screen, both showing the loading view; only
            // isHasMore tells them apart.
            case LOADING:
                noMoreText.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.INVISIBLE);
                break;

            // Last case, so no break is needed.
            case ERROR:
                noMoreText.setVisibility(View.INVISIBLE);
                loadingView.setVisibility(View.INVISIBLE);
                retryView.setVisibility(View.VISIBLE);
        }
    }

    public void setStateNoShow() {
        setState(LoadMoreState.NO_SHOW);
    }

    /**
     * 没有结果，不允许下拉刷新
     */
    public void setStateNothing() {
        setState(LoadMoreState.NOTHING);
    }

    /**
     * 无数据，需要下拉刷新才能刷出数据
     */
    public void setStatePullDownToReload() {
        setState(LoadMoreState.ERROR_PULL_DOWN_TO_RELOAD);
    }

    public void setStateHasMore() {
        setState(LoadMoreState.HAS_MORE);
    }

    public void setStateNoMore() {
        setState(LoadMoreState.NO_MORE);
    }

    public void setStateLoading() {
        setState(LoadMoreState.LOADING);
    }

    /**
     * True only in HAS_MORE; LOADING and every other state give false.
     */
    public boolean isHasMore() {
        return state == LoadMoreState.HAS_MORE;
    }

    public void setStateError() {
        setState(LoadMoreState.ERROR);
    }
}
