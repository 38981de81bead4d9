/*
 * Tree hole list that inflates item_my_tree_hole rows, binds them through TreeHoleTitleViewHolder,
 * and loads pages with a TreeHoleLoadTask built with fixed arguments.
 */
package com.netease.qiannvhelper.feed;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.adapter.TreeHoleTitleViewHolder;
import com.netease.qiannvhelper.bean.TreeHole;
import com.netease.qiannvhelper.fetch.TreeHoleLoadTask;

public class TreeHoleFragment extends TreeHoleBaseFragment {

    public static TreeHoleFragment newInstance() {
        return new TreeHoleFragment();
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup container) {
        return new TreeHoleTitleViewHolder(inflater.inflate(R.layout.item_my_tree_hole, container, false));
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, TreeHole treeHole) {
        ((TreeHoleTitleViewHolder) holder).bind(treeHole);
    }

    @Override
    public void loadPage(int page) {
        // While loader is non-null the request is dropped, not queued, so a refresh or footer bind
        // during a load starts no second task.
        if (loader == null) {
            new TreeHoleLoadTask(this, "selfshudong", page, "1", false)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only when no list exists, on first display or after onDestroy() dropped the items.
        // Otherwise the kept list is shown as is.
        if (items == null) {
            refreshLayout.startRefresh();
        }
    }

}
