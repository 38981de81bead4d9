/*
 * Lists tree-hole posts and lets each one be liked, disliked, commented on and shared. Pages load
 * through TreeHoleLoadTask, and rows are drawn by TreeHoleViewHolder, which calls back into the
 * action methods here. Votes run one at a time through VoteTask; its result methods clear
 * votingTask and update the matching item in place. Coming back from the comment screen raises
 * that post's comment count without a reload. CachedTreeHoleFragment reuses this and swaps the
 * query and share host.
 */
package com.netease.qiannvhelper.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import com.netease.login.LoginManager;
import com.netease.mylibrary.net.Logger;
import com.netease.qiannvhelper.CommentActivity;
import com.netease.qiannvhelper.MyTreeHoleActivity;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.adapter.TreeHoleActionListener;
import com.netease.qiannvhelper.adapter.TreeHoleViewHolder;
import com.netease.qiannvhelper.bean.TreeHole;
import com.netease.qiannvhelper.callback.QueryCallback;
import com.netease.qiannvhelper.fetch.TreeHoleLoadTask;
import com.netease.qiannvhelper.fetch.VoteTask;

import java.util.Iterator;

public class TreeHoleListFragment extends TreeHoleBaseFragment implements TreeHoleActionListener, QueryCallback {

    /**
     * The single vote request in flight, or null; new votes are refused while it is set, and
     * isAlive lets a task check that it is still the current one.
     */
    protected VoteTask votingTask;

    public static TreeHoleListFragment newInstance() {
        return new TreeHoleListFragment();
    }

    @Override
    public void emptyPostVoteTask() {
        Logger.log("emptyPostVoteTask()");
        votingTask = null;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new TreeHoleViewHolder(inflater.inflate(R.layout.item_tree_hole, parent, false), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 is the request sent by onComment. The matching
        // item's comment count is raised locally and only that row is redrawn. The first match
        // ends the loop.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.hasExtra("key_id")) {
            String treeHoleId = data.getStringExtra("key_id");
            if (this.items != null && treeHoleId != null) {
                int i = 0;
                for (TreeHole t : items) {
                    if (treeHoleId.equals(t.id)) {
                        t.commentCount++;
                        if (adapter != null) {
                            adapter.notifyItemChanged(i);
                        }
                        return;
                    }
                    i++;
                }
            }
        }
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, TreeHole data) {
        ((TreeHoleViewHolder) holder).bind(data);
    }

    @Override
    public void onShare(TreeHole data) {
        // Assumes the host is MyTreeHoleActivity; CachedTreeHoleFragment overrides this for its
        // own host.
        if (data != null) {
            ((MyTreeHoleActivity) getActivity()).sharePanel.showWithText(data.content);
        }
    }

    @Override
    public void postVoteSuccess(String id, int status) {
        Logger.log("postVoteSuccess()" + status);
        votingTask = null;
        applyVote(id, status);
    }

    @Override
    public boolean isAlive(VoteTask task) {
        Logger.log("isAlive()");
        return task == votingTask;
    }

    @Override
    public void loadPage(int page) {
        // While a loader is held the request is dropped.
        if (loader == null) {
            new TreeHoleLoadTask(this, "selfshudong", page, "2", false)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    @Override
    public void onComment(TreeHole data) {
        Intent intent = new Intent(getContext(), CommentActivity.class);
        // The post id travels as key_id, and onActivityResult reads it back to find the row.
        intent.putExtra("key_id", data.id);
        intent.putExtra("key_type", "1");
        startActivityForResult(intent, 1);
    }

    @Override
    public void postVoteError(String message) {
        Logger.log("postVoteError()" + message);
        // The item is left untouched, so the user can vote again after the message.
        votingTask = null;
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void applyVote(String id, int status) {
        // Linear search by id; position counts each item visited, so it ends on the match's index,
        // e.g. a match at the third item leaves 2; with no match nothing changes.
        Iterator<TreeHole> iterator = items.iterator();
        int position = -1;
        TreeHole data = null;
        while (iterator.hasNext()) {
            TreeHole t = iterator.next();
            position++;
            if (t.id.equals(id)) {
                data = t;
                break;
            }
        }
        if (data != null) {
            // A positive status adds a like and a negative one an unlike; zero changes no count
            // but still sets voteStatus.
            if (status > 0) {
                data.likeCount++;
            } else if (status < 0) {
                data.unlikeCount++;
            }
            data.voteStatus = status;
            adapter.notifyItemChanged(position);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only a fragment with no items refreshes on start; a list it still holds is shown as is.
        if (items == null) {
            refreshLayout.startRefresh();
        }
    }

    @Override
    public void onLike(TreeHole data) {
        // A click while a vote is running is dropped silently, an item already voted on gets a
        // toast, and otherwise login is needed before the vote starts.
        if (votingTask == null) {
            if (data.voteStatus != 0) {
                Toast.makeText(getContext(), R.string.toast_has_voted, Toast.LENGTH_SHORT).show();
            } else if (LoginManager.getInstance().canAutoLogin()) {
                // The vote runs on AsyncTask's default executor, unlike page loads, which use the
                // thread pool.
                votingTask = new VoteTask(data.id, "1", 1, this);
                votingTask.execute(new Void[0]);
            } else {
                Toast.makeText(getContext(), R.string.toast_no_login, Toast.LENGTH_SHORT).show();
                LoginManager.startLogin(getContext());
            }
        }
    }

    @Override
    public void onUnlike(TreeHole data) {
        if (votingTask == null) {
            if (data.voteStatus != 0) {
                Toast.makeText(getContext(), R.string.toast_has_voted, Toast.LENGTH_SHORT).show();
            } else if (LoginManager.getInstance().canAutoLogin()) {
                // Same flow as onLike, with status -1.
                votingTask = new VoteTask(data.id, "1", -1, this);
                votingTask.execute(new Void[0]);
            } else {
                Toast.makeText(getContext(), R.string.toast_no_login, Toast.LENGTH_SHORT).show();
                LoginManager.startLogin(getContext());
            }
        }
    }

}
