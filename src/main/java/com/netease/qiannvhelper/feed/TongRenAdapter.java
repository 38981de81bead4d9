/*
 * Feeds the fragment's items into a RecyclerView and adds one footer cell after them; the footer
 * shows the load state and starts the next page. The adapter reads the list, page counters, error
 * flag, running task and refresh layout straight from TongRenListFragment. The fragment must
 * therefore update those fields before it calls updateFooter or notifyTailChanged. Binding the
 * footer is what loads page + 1 through RenPageTask.
 */
package com.netease.qiannvhelper.feed;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.TongRenItemBean;
import com.netease.qiannvhelper.fetch.RenPageTask;
import com.netease.qiannvhelper.view.LoadMoreViewHolder;

/**
 * 找同人的列表页的适配器
 */
public class TongRenAdapter extends RecyclerView.Adapter {
    final TongRenListFragment fragment;

    /**
     * A single footer holder, created on first need and reused for every footer position.
     */
    private LoadMoreViewHolder footerView;

    /**
     * @param fragment 找同人的列表页
     */
    public TongRenAdapter(TongRenListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        // Both branches give the same count: the items plus one footer. With no list yet, the
        // count is just the footer.
        if (fragment.hasError) {
            return fragment.items == null ? 1 : fragment.items.size() + 1;
        } else {
            return fragment.items == null ? 1 : fragment.items.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the end of items is the footer (type 1). With items null,
        // position 0 is the footer.
        if (fragment.items == null ||
            fragment.items.size() <= position) {
            return 1;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder holder;

        if (viewType == 0) { // viewType == 0代表这个holder是某一个item的
            holder = new TongRenItemHolder(fragment,
                inflater.inflate(R.layout.item_tong_ren, parent, false));
        } else {
            // 如果底下是loading
            if (footerView == null) {
                // The new footer takes its state from the fragment right away, so it does not show
                // a stale state before the first updateFooter call.
                footerView = new LoadMoreViewHolder(inflater, parent, fragment);
                updateFooter();
            }
            holder = footerView;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            ((TongRenItemHolder)holder).bind((TongRenItemBean) fragment.items.get(position));
        } else {
            // Loading starts only when the footer says more pages remain. The footer switches to
            // loading first, so later binds do not start a second task while it is shown.
            if (footerView.isHasMore()) {
                footerView.setStateLoading();
                // Asks for the page after the last one loaded; the task handles adding its results
                // to the list.
                new RenPageTask(fragment, fragment.page + 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * 更新末尾的view
     */
    public void updateFooter() {
        if (footerView != null) {
            // The checks run in priority order and the first match wins. A running refresh hides
            // the footer; hasError shows the error state even if a task is running.
            if (fragment.refreshLayout.isRefreshing()) { // 刷新中
                footerView.setStateNoShow();
            } else if (fragment.hasError) { // "点击重试"
                footerView.setStateError();
            } else if (fragment.listTask != null) { // 加载更多ing
                footerView.setStateLoading();
            } else if (fragment.items == null) { // 下拉重试
                footerView.setStatePullDownToReload();
            } else if (fragment.items.size() == 0) {
                footerView.setStateNothing();
            } else if (fragment.page < fragment.maxPage) {
                footerView.setStateHasMore();
            } else {
                footerView.setStateNoMore();
            }
        }
    }

    /**
     * 通知末尾添加若干item
     */
    public void notifyTailChanged(int itemCount) {
        // Expects items to already hold the new entries. For example, with 20 items after 8 were
        // added, rows 12 to 19 are announced as inserted.
        notifyItemRangeInserted(fragment.items.size() - itemCount, itemCount);
    }
}
