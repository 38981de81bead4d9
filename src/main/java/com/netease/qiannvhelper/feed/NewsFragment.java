/*
 * Shows the news list and owns all of its state: the banner and news lists, the page count and
 * current page, the error flag and the running fetch task. NewsAdapter and NewsFetchTask read
 * these fields directly. parseNews turns a JSON page into banner and news items, replacing both
 * lists on a reload and otherwise appending news. If nothing is loaded when the view is created,
 * the lists come from a saved "news.txt" file. Pull-to-refresh fetches page 1, retry fetches the
 * next page, and onStart refreshes when more than an hour has passed since the last automatic
 * refresh.
 */
package com.netease.qiannvhelper.feed;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mobidroid.DATracker;
import com.netease.mylibrary.net.NetUtils;
import com.netease.mylibrary.view.OnRefreshLoadMoreListener;
import com.netease.mylibrary.view.RefreshLayout;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.NewsItem;
import com.netease.qiannvhelper.fetch.NewsFetchTask;
import com.netease.qiannvhelper.view.DividerItemDecoration;
import com.netease.qiannvhelper.view.LoadMoreListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

public class NewsFragment extends Fragment implements OnRefreshLoadMoreListener, LoadMoreListener {

    public NewsAdapter adapter;
    /**
     * Null until the first parse; NewsAdapter then shows only the footer.
     */
    public ArrayList bannerItems;
    /**
     * Last page loaded: the next load asks for currentPage + 1, and the footer shows more pages
     * while it is below pageCount.
     */
    public int currentPage = 0;
    public boolean hasError = false;
    /**
     * Non-null while a fetch runs, which puts the footer into its loading state.
     */
    public NewsFetchTask newsLoader;
    public ArrayList newsItems;
    public int pageCount = 0;
    public RefreshLayout refreshLayout;
    /**
     * Kept only in memory, so a new fragment instance starting from 0 refreshes on its first
     * onStart.
     */
    private long lastRefreshTime = 0;

    /**
     * Returns the number of news items parsed from this page, not counting banners, and 0 when the
     * JSON has no "data". A missing or non-int "msg" throws JSONException before any field
     * changes.
     */
    public int parseNews(JSONObject json, boolean reload) throws JSONException {
        int count = 0;
        ArrayList banners = new ArrayList();
        ArrayList news = new ArrayList();
        int pageCount = json.getInt("msg");
        if (json.has("data")) {
            JSONArray itemArray = json.getJSONArray("data");
            // The date format follows the device locale and time zone and is built once for the
            // whole page.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            for (int i = 0; i < itemArray.length(); i++) {
                JSONObject dict = itemArray.getJSONObject(i);
                NewsItem item = new NewsItem();
                if (dict.has("id")) {
                    item.id = dict.getString("id");
                }
                if (dict.has("type")) {
                    item.type = dict.getString("type");
                }
                if (dict.has("title")) {
                    item.title = dict.getString("title");
                }
                if (dict.has("description")) {
                    item.description = dict.getString("description");
                }
                if (dict.has("time")) {
                    item.time = dict.getLong("time");
                    // "time" is in seconds, so it is scaled to milliseconds: e.g. 86400 becomes
                    // 86400000, which is 1970-01-02 in UTC.
                    item.date = format.format(new Date(item.time * 1000));
                }
                if (dict.has("image_url")) {
                    item.imageUrl = dict.getString("image_url");
                }
                if (dict.has("large_image_url")) {
                    item.largeImageUrl = dict.getString("large_image_url");
                }
                if (dict.has("url")) {
                    item.url = dict.getString("url");
                }
                // Items of type "2" are banners and are only kept on a reload
                if ("2".equals(item.type)) {
                    if (reload) {
                        banners.add(item);
                    }
                } else {
                    news.add(item);
                }
            }
            // The first page or a reload replaces both lists together, so bannerItems is non-null
            // whenever newsItems is. Later pages append news and leave the banners alone, and
            // notifyTailChanged locates the new rows from the grown size and the returned count.
            if (this.bannerItems == null || reload) {
                this.bannerItems = banners;
                this.newsItems = news;
            } else {
                this.newsItems.addAll(news);
            }
            this.pageCount = pageCount;
            count = news.size();
        } else {
            // Without "data", missing or reloaded lists become empty and existing lists are kept,
            // but the page count still updates.
            if (this.bannerItems == null || reload) {
                this.bannerItems = banners;
                this.newsItems = news;
            }
            this.pageCount = pageCount;
        }
        return count;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.refreshLayout = (RefreshLayout) view.findViewById(R.id.refresh_layout);
        this.refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        this.adapter = new NewsAdapter(this);
        recyclerView.setAdapter(this.adapter);
        // When nothing is loaded yet, the saved "news.txt" content is parsed as a reload and
        // counted as page 1. If the read returns null or parsing throws, the method returns
        // without calling refreshFooter.
        if (this.bannerItems == null) {
            try {
                String content = NetUtils.readInternalFile(getContext(), "news.txt");
                if (content != null) {
                    parseNews(new JSONObject(content), true);
                    this.currentPage = 1;
                    this.adapter.refreshFooter();
                    return;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        // Lists kept from before the view was recreated are reused, and only the new adapter's
        // footer needs the current state.
        this.adapter.refreshFooter();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts from page 1.
        new NewsFetchTask(this, 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Refresh automatically when the list is older than an hour
        if (System.currentTimeMillis() - lastRefreshTime > 1000 * 60 * 60) {
            lastRefreshTime = System.currentTimeMillis();
            refreshLayout.startRefresh();
        }
        DATracker.getInstance().trackEvent("face_news_list");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's widgets and adapter go with the view while the lists stay, so onViewCreated
        // can build a new adapter over the same data.
        this.refreshLayout = null;
        this.adapter = null;
    }

    @Override
    public void onRetry() {
        // Requests the page that failed, the one after currentPage.
        new NewsFetchTask(this, this.currentPage + 1).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the lists makes the next onViewCreated load the saved file again.
        this.newsLoader = null;
        this.bannerItems = null;
        this.newsItems = null;
    }
}
