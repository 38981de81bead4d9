/*
 * List page that shows items in a two-column staggered grid with pull-to-refresh and a load-more
 * footer. RenPageTask fetches pages: page 1 on refresh, and page + 1 from the footer or a retry.
 * parseItems turns each response into TongRenItemBean objects, replaces or extends items, and
 * updates maxPage. The adapter and the task read and write the public fields (items, page,
 * maxPage, hasError, listTask, refreshLayout) directly. On start, a refresh runs on the first
 * start, after more than an hour, or when the account changes; before that, a list read from
 * tongrens.txt can be shown.
 */
package com.netease.qiannvhelper.feed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.netease.login.LoginManager;
import com.netease.mobidroid.DATracker;
import com.netease.mylibrary.net.NetUtils;
import com.netease.mylibrary.view.RefreshLayout;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.TongRenItemBean;
import com.netease.qiannvhelper.fetch.RenPageTask;

import java.util.ArrayList;

/**
 * 找同人页面的列表类
 */
public class TongRenListFragment extends android.support.v4.app.Fragment
    implements com.netease.mylibrary.view.OnRefreshLoadMoreListener, com.netease.qiannvhelper.view.LoadMoreListener {
    /**
     * Set in onViewCreated and cleared in onDestroyView, so it is null while there is no view.
     */
    public TongRenAdapter adapter;
    /**
     * 存放Item列表
     */
    ArrayList items;
    /**
     * 列表自动加载有关
     */
    public boolean hasError = false;
    /**
     * 最大页数的变量
     */
    public int maxPage = 0;
    /**
     * 刷新这一页
     */
    public RefreshLayout refreshLayout;
    /**
     * 列表正在加载的task
     */
    public RenPageTask listTask;
    /**
     * 当前正在看第n页
     */
    public int page = 0;
    /**
     * 列宽
     */
    int columnWidth;

    /**
     * 上次加载的时间
     */
    private long lastLoadTime = 0;
    /**
     * 上次用户的UserId
     */
    private String lastUserId = null;

    /**
     * 解析数据
     */
    public int parseItems(JSONObject json, boolean clear) throws JSONException {
        int count = 0;
        ArrayList newItems = new ArrayList();
        // The "msg" field carries the page count and is read before "data". A missing or
        // non-integer value throws before items is touched.
        int maxPage = json.getInt("msg");
        if (json.has("data")) {
            JSONArray jsonArray = json.getJSONArray("data");
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                // Each key is read with getString or getInt, which throw on a missing key or a
                // non-number. One bad entry therefore aborts the whole page before items changes.
                JSONObject item = jsonArray.getJSONObject(i);
                TongRenItemBean itemBean = new TongRenItemBean();
                itemBean.id = item.getString("id");
                itemBean.type = item.getString("type");
                itemBean.title = item.getString("title");
                itemBean.author = item.getString("author");
                itemBean.shareUrl = item.getString("share_url");
                itemBean.imageUrl = item.getString("image_url");
                itemBean.imageWidth = item.getInt("image_width");
                itemBean.imageHeight = item.getInt("image_height");
                itemBean.recordUrl = item.getString("record_url");
                String recordTime = item.getString("record_time");
                if (!TextUtils.isEmpty(recordTime)) {
                    // An empty record_time leaves recordTime at its default. A non-numeric value
                    // throws NumberFormatException, which is not caught here.
                    itemBean.recordTime = Integer.valueOf(recordTime);
                }
                itemBean.url = item.getString("url");
                itemBean.description = item.getString("description");
                itemBean.likeNum = item.getInt("like_num");
                itemBean.preLink = item.getString("prelink");
                itemBean.nextLink = item.getString("nextlink");
                itemBean.shareContent = item.getString("remark");
                itemBean.commentNum = item.getInt("comment_num");
                itemBean.userVote = item.getInt("user_vote");
                // An item with no description falls back to the remark text.
                if (TextUtils.isEmpty(itemBean.description) && !TextUtils.isEmpty(itemBean.shareContent)) {
                    itemBean.description = itemBean.shareContent;
                }
                newItems.add(itemBean);
            }
            // A first load or a clear (refresh) replaces the list; otherwise the page is appended.
            // The returned size then fits notifyTailChanged.
            if (items == null || clear) {
                items = newItems;
            } else {
                items.addAll(newItems);
            }
            this.maxPage = maxPage;
            return newItems.size();
        } else {
            // A response without "data" empties the list only on a first load or a clear.
            // Appending an empty page leaves items as it was.
            if (items == null || clear) {
                items = newItems;
            }
            this.maxPage = maxPage;
            return 0;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_tong_rens, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // 两列，纵向
        StaggeredGridLayoutManager layoutManager =
            new StaggeredGridLayoutManager(2, 1);
        // The layout manager has two spans, and orientation 1 is vertical.
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TongRenAdapter(this);
        recyclerView.setAdapter(adapter);

        // items survives view recreation and is cleared only in onDestroy(). Only then is the list re-read
        // from the local file.
        if (items == null) {
            // 去读取本地的item列表
            try {
                String dataString = NetUtils.readInternalFile(getContext(), "tongrens.txt");
                if (dataString != null) {
                    JSONObject json = new JSONObject(dataString);
                    parseItems(json, true);
                    // The local list counts as page 1, so load more asks for page 2 next.
                    page = 1;
                    adapter.updateFooter();
                }
            } catch (Exception e) {
                // Read or parse errors are only printed, and items may stay null until a refresh
                // fills it.
                e.printStackTrace();
            }
        } else {
            adapter.updateFooter();
        }

        // 列宽
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Each of the two columns gets half the screen width minus 30 dp. For example, at 1080 px
        // and density 3: (1080 - 90) / 2 = 495.
        columnWidth = (int) ((displayMetrics.widthPixels - 30 * displayMetrics.density) / 2.0F);
    }

    @Override
    public void onRefresh() {
        // Use executeOnExecutor to run with parallel
        new RenPageTask(this, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStart() {
        super.onStart();
        LoginManager loginManager = LoginManager.getInstance();
        String userId = loginManager.getInitAccount();
        // 3600000 ms is one hour. The first start always refreshes, since lastLoadTime starts at 0
        // and lastUserId starts null.
        if ((System.currentTimeMillis() - lastLoadTime) > 3600000 || !userId.equals(lastUserId)) {
            lastUserId = userId;
            lastLoadTime = System.currentTimeMillis();
            refreshLayout.startRefresh();
        }
        DATracker.getInstance().trackEvent("face_tongren_list");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        refreshLayout = null;
        // Both belong to the view; updateFooter reads refreshLayout, so onViewCreated must set
        // both again before the list is used.
        adapter = null;
    }

    /**
     * A retry asks again for the page after the last one loaded, the same page the footer
     * requests.
     */
    @Override
    public void onRetry() {
        // Use executeOnExecutor to run with parallel
        new RenPageTask(this, page + 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without a running task, the next footer update does not show the loading state left from
        // before.
        listTask = null;
        items = null;
    }
}
