/*
 * Shows a paged list of comments for one target, named by the "key_id" and "key_type" extras, in a
 * refreshable RecyclerView, with a button that opens a posting screen. Each refresh or retry
 * starts one CommentFetchTask on the thread pool. The loadTask field also serves as a busy flag,
 * so only one fetch runs at a time. parseComments turns a JSON reply into DataBean items in the
 * comments field and records its "msg" code. A RESULT_OK from the posting screen sets posted and
 * refreshes the list. finishWithResult then reports posted to the caller, along with the target id
 * and type.
 */
package com.netease.qiannvhelper;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.netease.mylibrary.view.OnRefreshLoadMoreListener;
import com.netease.mylibrary.view.RefreshLayout;
import com.netease.qiannvhelper.bean.DataBean;
import com.netease.qiannvhelper.fetch.CommentFetchTask;
import com.netease.qiannvhelper.view.LoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

public class CommentActivity extends TrackingActivity implements OnRefreshLoadMoreListener,LoadMoreListener {

    /**
     * Holds the last "msg" value that parseComments read, whether or not that reply had "data".
     */
    int msgCode = 0;

    /**
     * Raw list of DataBean items; it is null until the first parse and again after onDestroy.
     */
    List comments;

    /**
     * Non-null while a fetch is under way; onRefresh and onRetry start nothing while it is set, so
     * no new fetch begins until it is cleared back to null.
     */
    public CommentFetchTask loadTask;
    String targetId;
    String targetType;
    public CommentAdapter adapter;
    public boolean hasError = false;
    /**
     * Last page number seen; onRetry asks for page + 1, so with page still 0 it requests page 1.
     */
    public int page = 0;
    public RefreshLayout refreshLayout;

    /**
     * Set only when the posting screen returns RESULT_OK; it chooses RESULT_OK in finishWithResult
     * and forces a refresh in onStart.
     */
    private boolean posted = false;

    /**
     * True between onStart and onStop.
     */
    public boolean started;

    /**
     * The target id and type are sent back with both result codes, so the caller can tell which
     * target the result belongs to.
     */
    public void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("key_id", targetId);
        data.putExtra("key_type", targetType);
        setResult(posted ? RESULT_OK : RESULT_CANCELED, data);
        finish();
    }

    /**
     * The default label shares the "1" branch, so any unknown id, such as "9", gives the happy
     * face; a null id throws NullPointerException from the string switch.
     */
    public int getFaceImage(String imageId) {
        int res;
        switch (imageId) {
            default:
            case "1":
                res = R.drawable.face_img_happy;
                break;
            case "2":
                res = R.drawable.face_img_angry;
                break;
            case "3":
                res = R.drawable.face_img_sorrow;
                break;
            case "4":
                res = R.drawable.face_img_horror;
                break;
            case "5":
                res = R.drawable.face_img_o;
                break;
        }
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 发布成功返回后标记需要刷新列表
        if(requestCode == 1 && resultCode == RESULT_OK){
            posted = true;
            refreshLayout.startRefresh();
        }
    }
    /**
     * When reload is false and a list already exists, the new
     * items are appended to it; otherwise the list is replaced. Returns the number of items
     * parsed, and stores "msg" in msgCode either way.
     */
    public int parseComments(JSONObject reader, boolean reload) throws JSONException {
        JSONArray array;
        // A fresh local list that shadows the field; the field is only touched at the end, to
        // append or to replace.
        List comments = new ArrayList<>();
        int code = reader.getInt("msg");
        // With no "data", the list becomes empty only when there is none yet or reload is true.
        // Otherwise the current items are kept, and 0 is returned.
        if (!reader.has("data")) {
            if (this.comments == null || reload) {
                this.comments = comments;
            }
            msgCode = code;
            return 0;
        }
        array = reader.getJSONArray("data");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            DataBean bean = new DataBean();
            // "time" arrives in seconds and is stored in milliseconds, so 1500 becomes 1500000.
            bean.timestamp = item.getLong("time") * 1000L;
            // The reply's comment text goes into title, the account into content and headimg into
            // link; the adapter must read the fields with this meaning.
            bean.title = item.getString("comment");
            bean.content = item.getString("account");
            bean.link = item.getString("headimg");
            comments.add(bean);
        }
        // Example: with 10 items held and reload false, a page of 5 leaves 15 items; with reload
        // true the list becomes just those 5.
        if (this.comments != null && !reload) {
            this.comments.addAll(comments);
        }else {
            this.comments = comments;
        }
        msgCode = code;
        // Counts only the items parsed from this reply, not the total now held.
        return comments.size();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);

        TextView titleView = (TextView) findViewById(R.id.top_bar_title);
        if (titleView != null) {
            titleView.setText(getTitle());
        }

        View back = findViewById(R.id.top_bar_button_back);
        if (back != null) {
            back.setOnClickListener(new CommentBackListener(this));
        }
        View commentInput = findViewById(R.id.button_go_to_comment);
        if (commentInput != null) {
            commentInput.setOnClickListener(new CommentPostClickListener(this));
        }
        refreshLayout = (RefreshLayout) findViewById(R.id.refresh_layout);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(this);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new CommentAdapter(this);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
        }
        // A restored state takes priority over the launch intent for the target id and type.
        if (savedInstanceState != null) {
            targetId = savedInstanceState.getString("key_id");
            targetType = savedInstanceState.getString("key_type");
        } else {
            targetId = getIntent().getStringExtra("key_id");
            targetType = getIntent().getStringExtra("key_type");
        }

    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_id", targetId);
        outState.putString("key_type", targetType);

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishWithResult so that the posted flag reaches the caller,
        // and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onStart() {
        super.onStart();
        started = true;
        // Refreshes when adapter.getItemCount() is 0, or when a post came back with RESULT_OK.
        if (adapter.getItemCount() == 0 || posted) {
            refreshLayout.startRefresh();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        refreshLayout = null;
        adapter = null;
        loadTask = null;
        comments = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
    }
    @Override
    public void onRefresh() {
        if (loadTask == null) {
            // A refresh always fetches page 1, whatever page holds.
            loadTask = new CommentFetchTask(this, targetId, targetType, 1);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    public void onRetry() {
        if (loadTask == null) {
            // A retry asks again for the page after the one recorded in page.
            loadTask = new CommentFetchTask(this, targetId, targetType, page + 1);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }
}
