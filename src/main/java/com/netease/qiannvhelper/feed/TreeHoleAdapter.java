/*
 * Lists a TreeHoleBaseFragment's items followed by one load-more footer, leaving item layout and
 * binding to the fragment subclass. Binding the footer when it reports more pages asks the
 * fragment to load page currentPage + 1. refreshFooter sets the footer's state from the fragment's
 * refresh, error, loading and paging fields.
 */
package com.netease.qiannvhelper.feed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.netease.qiannvhelper.view.LoadMoreViewHolder;

public class TreeHoleAdapter extends RecyclerView.Adapter {

    public LoadMoreViewHolder footerView;
    final TreeHoleBaseFragment fragment;

    public TreeHoleAdapter(TreeHoleBaseFragment fragment) {
        this.fragment = fragment;
    }

    // 0: tree hole item, 1: load-more footer
    @Override
    public int getItemViewType(int position) {
        // Every position past the items, and position 0 when items is null, is the footer: e.g. 5
        // items give rows 0..4 and the footer at 5.
        return (this.fragment.items == null || position >= this.fragment.items.size()) ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        if (this.fragment.hasError) {
            // Counts the items plus the footer, or only the footer before the list exists.
            return this.fragment.items != null ? this.fragment.items.size() + 1 : 1;
        } else {
            return this.fragment.items != null ? this.fragment.items.size() + 1 : 1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return this.fragment.createViewHolder(inflater, parent);
        }
        // A single footer holder is made, kept for refreshFooter, and given the current state as
        // soon as it exists.
        if (this.footerView == null) {
            this.footerView = new LoadMoreViewHolder(inflater, parent, this.fragment);
            refreshFooter();
        }
        return this.footerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            this.fragment.bindViewHolder(holder, this.fragment.items.get(position));
        } else if (this.footerView.isHasMore()) {
            this.fragment.loadPage(this.fragment.currentPage + 1);
        }
    }

    /**
     * Called after itemCount items were appended; they start at the old size, so 12 items now with
     * 4 new inserts 4 rows at position 8.
     */
    public void notifyTailChanged(int itemCount) {
        notifyItemRangeInserted(this.fragment.items.size() - itemCount, itemCount);
    }

    public void refreshFooter() {
        if (this.footerView != null) {
            // The first matching check wins, so a refresh in progress hides the footer even if an
            // error is set. It reads refreshLayout, so it only works while the fragment's view
            // exists.
            if (this.fragment.refreshLayout.isRefreshing()) {
                this.footerView.setStateNoShow();
            } else if (this.fragment.hasError) {
                this.footerView.setStateError();
            } else if (this.fragment.loader != null) {
                this.footerView.setStateLoading();
            } else if (this.fragment.items == null) {
                this.footerView.setStatePullDownToReload();
            } else if (this.fragment.items.size() == 0) {
                this.footerView.setStateNothing();
            } else if (this.fragment.currentPage < this.fragment.pageCount) {
                this.footerView.setStateHasMore();
            } else {
                this.footerView.setStateNoMore();
            }
        }
    }
}
