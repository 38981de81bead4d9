/*
 * Shows the hosting activity's comment list in a RecyclerView and adds one trailing footer row
 * that reports the load state and drives paging. All state is read from the activity: comments,
 * hasError, loadTask, page, msgCode and refreshLayout. refreshFooter maps that state onto the
 * single footer holder. Binding the footer starts a CommentFetchTask for the next page when the
 * footer says more pages exist and no task is running. After comments are appended to the list,
 * notifyTailChanged tells the adapter which rows were inserted.
 */
package com.netease.qiannvhelper;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.netease.qiannvhelper.bean.DataBean;
import com.netease.qiannvhelper.fetch.CommentFetchTask;
import com.netease.qiannvhelper.view.LoadMoreViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommentAdapter extends RecyclerView.Adapter {

    final CommentActivity activity;

    public CommentAdapter(CommentActivity activity) {
        this.activity = activity;
    }

    public LoadMoreViewHolder footerHolder;

    /**
     * Pattern has minute precision; onBindViewHolder treats each comment timestamp as epoch
     * milliseconds through Date.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * An error adds a footer after the comments, or shows it alone if none. A null list without an
     * error gives 0 rows, and an empty list gives the footer only. For example, 20 comments give
     * 21 rows.
     */
    @Override
    public int getItemCount() {
        if (activity.hasError) {
            return activity.comments == null ? 1 : activity.comments.size() + 1;
        } else if (activity.comments == null) {
            return 0;
        } else {
            return activity.comments.size() == 0 ? 1 : activity.comments.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a comment row and type 1 is the footer. Every position at or past the comment
        // count is the footer, and so is every position while comments is null. For example, with
        // 20 comments, positions 0 to 19 are type 0 and position 20 is type 1.
        return (activity.comments != null && position < activity.comments.size()) ? 0 : 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new CommentViewHolder(activity, inflater.inflate(R.layout.item_comment, parent, false));
        } else {
            // Only one footer holder is created and it is reused for every footer bind. It is
            // refreshed right after creation so that its first display matches the current
            // activity state.
            if (footerHolder == null) {
                footerHolder = new LoadMoreViewHolder(inflater, parent, activity);
                refreshFooter();
            }
            return footerHolder;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            CommentViewHolder viewHolder = (CommentViewHolder) holder;
            DataBean data = (DataBean) activity.comments.get(position);
            viewHolder.textTime.setText(dateFormat.format(new Date(data.timestamp)));
            viewHolder.textContent.setText(data.title);
            int imageId = activity.getFaceImage(data.link);
            viewHolder.imageFace.setImageResource(imageId);
        } else {
            // The footer acts as the load-more trigger whenever it is bound. A non-null loadTask
            // blocks a second request for the same page while one is in flight.
            if (footerHolder.isHasMore() && activity.loadTask==null) {
                activity.loadTask = new CommentFetchTask(activity, activity.targetId, activity.targetType, activity.page + 1);
                activity.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            }
        }
    }


    /**
     * The order of the checks sets the priority: a running pull-to-refresh hides the footer even
     * on error, and an error wins over loading. More pages exist while page is below msgCode. For
     * example, page 2 with msgCode 3 shows "has more", and page 3 with msgCode 3 shows "no more".
     */
    public void refreshFooter() {
        if (footerHolder != null) {
            if (activity.refreshLayout.isRefreshing()) {
                footerHolder.setStateNoShow();
            } else if (activity.hasError) {
                footerHolder.setStateError();
            } else if (activity.loadTask != null) {
                footerHolder.setStateLoading();
            } else if (activity.comments == null) {
                footerHolder.setStateNoShow();
            } else if (activity.comments.size() == 0) {
                footerHolder.setStateNothing();
            } else if (activity.page < activity.msgCode) {
                footerHolder.setStateHasMore();
            } else {
                footerHolder.setStateNoMore();
            }
        }
    }

    /**
     * Call this after the new items are already in comments. With 30 comments after adding 10, the
     * start is 30 - 10 = 20, so rows 20 to 29 are inserted and the footer moves to row 30.
     */
    public void notifyTailChanged(int moreItemCount) {
        int moreItemStart = activity.comments.size() - moreItemCount;
        notifyItemRangeInserted(moreItemStart, moreItemCount);
    }

}
