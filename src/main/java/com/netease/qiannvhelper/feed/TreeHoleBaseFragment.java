/*
 * Base for paged tree hole lists: it owns the list, paging, error and loader state that
 * TreeHoleAdapter and the load task read, and it builds the refreshable RecyclerView. JSON pages
 * are parsed into TreeHole items here. Subclasses supply the row holder, the binding and loadPage.
 * Pull-to-refresh loads page 1 and retry loads currentPage + 1. View fields are cleared with the
 * view and data fields in onDestroy, so the list outlives a recreated view.
 */
package com.netease.qiannvhelper.feed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mylibrary.view.OnRefreshLoadMoreListener;
import com.netease.mylibrary.view.RefreshLayout;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.TreeHole;
import com.netease.qiannvhelper.fetch.TreeHoleLoadTask;
import com.netease.qiannvhelper.view.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

public abstract class TreeHoleBaseFragment extends Fragment implements OnRefreshLoadMoreListener, LoadMoreListener {

    public TreeHoleAdapter adapter;
    /**
     * Last page loaded; the adapter compares it with pageCount to decide whether the footer shows
     * more pages.
     */
    public int currentPage = 0;
    /**
     * When set, the footer shows its error state, which ranks above loading and paging.
     */
    public boolean hasError = false;
    /**
     * Non-null while a load runs; the footer shows loading then, and TreeHoleFragment.loadPage
     * starts no new task.
     */
    public TreeHoleLoadTask loader;
    public RefreshLayout refreshLayout;
    /**
     * Null until the first parse, and the adapter shows only the footer until then.
     */
    protected List<TreeHole> items;
    protected int pageCount = 0;

    /**
     * Parses one page, storing "msg" as the page count. With reload, or before any list exists, the
     * page replaces items; otherwise it is appended. Returns the number parsed from this page
     * only.
     */
    public int parseTreeHoles(JSONObject json, boolean reload) throws JSONException {
        int itemCount = 0;
        List newItems = new ArrayList();
        // Every exception here or in the loop comes before any field is assigned, so a bad page
        // leaves the list and counts as they were.
        int pageCount = json.getInt("msg");
        if (json.has("data")) {
            JSONArray dataArray = json.getJSONArray("data");
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject item = dataArray.getJSONObject(i);
                TreeHole treeHole = new TreeHole();
                // id, content and the three counts are required, so a missing key throws; only
                // "user_vote" is optional and otherwise keeps TreeHole's default.
                treeHole.id = item.getString("id");
                treeHole.content = item.getString("content");
                treeHole.likeCount = item.getInt("like_num");
                treeHole.unlikeCount = item.getInt("unlike_num");
                treeHole.commentCount = item.getInt("comment_num");
                if (item.has("user_vote")) {
                    treeHole.voteStatus = item.getInt("user_vote");
                }
                newItems.add(treeHole);
            }
            if (this.items == null || reload) {
                this.items = newItems;
            } else {
                this.items.addAll(newItems);
            }
            this.pageCount = pageCount;
            itemCount = newItems.size();
        } else {
            // Without "data", a missing or reloaded list becomes empty and an existing one is kept.
            // 0 is returned, but the page count still updates.
            if (this.items == null || reload) {
                this.items = newItems;
            }
            this.pageCount = pageCount;
        }
        return itemCount;
    }

    /**
     * Called by the adapter for item rows, view type 0.
     */
    protected abstract RecyclerView.ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup viewGroup);

    /**
     * Receives the item at the holder's position, with the holder made by createViewHolder.
     */
    protected abstract void bindViewHolder(RecyclerView.ViewHolder holder, TreeHole treeHole);

    /**
     * Called with 1 on refresh, with currentPage + 1 on retry, and by the adapter when the footer
     * is bound while more pages exist.
     */
    public abstract void loadPage(int page);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tree_hole, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        this.refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // A new adapter is made for each view, since onDestroyView() drops the old one.
        this.adapter = new TreeHoleAdapter(this);
        recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onRefresh() {
        loadPage(1);
    }

    @Override
    public void onDestroyView() {
        // Until the next onViewCreated, refreshLayout and adapter are null, so code updating the
        // footer in between has to check for them.
        super.onDestroyView();
        this.refreshLayout = null;
        this.adapter = null;
    }

    @Override
    public void onRetry() {
        loadPage(this.currentPage + 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing items makes a restarted fragment load from scratch, since
        // TreeHoleFragment.onStart checks for null items.
        this.loader = null;
        this.items = null;
    }
}
