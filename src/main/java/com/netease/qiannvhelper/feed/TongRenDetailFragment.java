/*
 * Shared base for a detail page that shows comment and like buttons with their counts for one
 * TongRenItemBean. The item comes from the arguments or saved state under "data" and is saved
 * back. refreshCounts draws the counts and returns early when there is no view. A like tap starts
 * a VoteTask that reports back through the QueryCallback methods. isAlive drops any task other
 * than the latest, and emptyPostVoteTask re-enables the like button.
 */
package com.netease.qiannvhelper.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.login.LoginManager;
import com.netease.mylibrary.net.Logger;
import com.netease.qiannvhelper.CommentActivity;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.TongRenItemBean;
import com.netease.qiannvhelper.callback.QueryCallback;
import com.netease.qiannvhelper.fetch.VoteTask;

/**
 * 每一个具体的页面的公共显示逻辑写在这（评论、点赞）
 */
public class TongRenDetailFragment extends android.support.v4.app.Fragment
    implements View.OnClickListener, QueryCallback {
    /**
     * 是哪一个条目
     */
    protected TongRenItemBean item;

    /**
     * 评论图标、赞图标等
     */
    private LinearLayout likeLayout;
    private ImageView likeIcon;
    private TextView likeCountView;
    private TextView commentCountView;
    /**
     * 点击赞时候的请求
     */
    private VoteTask voteTask;
    /**
     * 加载中的视图
     */
    public FrameLayout loadingView;

    public void refreshCounts() {
        // likeIcon is null before the view is built and after onDestroyView(). Count updates then
        // wait for onStart().
        if (likeIcon == null) {
            return;
        }
        // Level 1 selects the voted look of the like drawable when userVote is positive; level 0
        // selects the plain look.
        likeIcon.getDrawable().setLevel(item.userVote > 0 ? 1 : 0);
        commentCountView.setText(String.valueOf(item.commentNum));
        likeCountView.setText(String.valueOf(item.likeNum));
    }

    /**
     * 1 -> Comment Activity
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the comment page started in onClick. Only RESULT_OK counts as a new
        // comment, and the comment count is raised locally without reloading.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            item.commentNum++;
            refreshCounts();
        }
    }

    @Override
    public void postVoteError(String message) {
        Logger.log("postVoteError()" + message);
        // Shows the task's message to the user as a short toast.
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void postVoteSuccess(String id, int status) {
        Logger.log("postVoteSuccess()" + status);
        // The local count is increased by one; status is only logged.
        item.userVote = 1;
        item.likeNum++;
        refreshCounts();
    }

    @Override
    public boolean isAlive(VoteTask task) {
        Logger.log("isAlive()");
        // Only the most recent task counts. After onDestroy() or a new vote, an older task gets false.
        return voteTask == task;
    }

    @Override
    public void emptyPostVoteTask() {
        Logger.log("emptyPostVoteTask()");
        voteTask = null;
        // Re-enables the like button disabled in onClick. likeLayout is not cleared in
        // onDestroyView, unlike the other views.
        likeLayout.setEnabled(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            // On first creation the item comes from the arguments. After recreation it comes from
            // the copy saved in onSaveInstanceState under the same key.
            item = getArguments().getParcelable("data");
        } else {
            item = savedInstanceState.getParcelable("data");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The comment and like buttons share a layout. Each has children with the ids image and
        // text, found inside its own container.
        LinearLayout commentLayout = (LinearLayout)view.findViewById(R.id.go_to_comment);
        commentLayout.setOnClickListener(this);
        ImageView commentIcon = (ImageView) commentLayout.findViewById(R.id.image);
        commentIcon.setImageResource(R.drawable.ic_comment_normal);
        commentCountView = (TextView) commentLayout.findViewById(R.id.text);

        likeLayout = (LinearLayout)view.findViewById(R.id.layout_like);
        likeLayout.setOnClickListener(this);
        likeIcon = (ImageView)likeLayout.findViewById(R.id.image);
        likeIcon.setImageResource(R.drawable.ic_like);
        likeCountView = (TextView)likeLayout.findViewById(R.id.text);

        loadingView = (FrameLayout) view.findViewById(R.id.layout_view_loading);
    }

    @Override
    public void onStart() {
        super.onStart();
        // If a vote is still running when the page returns, the like button stays disabled.
        likeLayout.setEnabled(voteTask == null);
        refreshCounts();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        commentCountView = null;
        likeIcon = null;
        likeCountView = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps local changes to the counts and userVote across recreation, because onCreate reads
        // this copy back.
        outState.putParcelable("data", item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_comment:
                Intent intent = new Intent(getContext(), CommentActivity.class);
                intent.putExtra("key_id", item.id);
                intent.putExtra("key_type", "2");
                // Request code 1 is matched in onActivityResult to count the new comment.
                startActivityForResult(intent, 1);
            break;
            case R.id.layout_like:
                if (item != null) {
                    // Any nonzero userVote means a vote was already made, so only a toast is shown
                    // and no request is sent.
                    if (item.userVote != 0) {
                        Toast.makeText(getContext(), R.string.toast_has_voted, Toast.LENGTH_SHORT).show();
                    } else {
                        // Without a saved login no vote is sent; the login screen opens instead.
                        if (LoginManager.getInstance().canAutoLogin()) {
                            voteTask = new VoteTask(item.id, "2", 1, this);
                            voteTask.execute();
                            // Disabled until emptyPostVoteTask(), so taps cannot start a second
                            // vote.
                            likeLayout.setEnabled(false);
                        } else {
                            Toast.makeText(getContext(), R.string.toast_no_login, Toast.LENGTH_SHORT).show();
                            LoginManager.startLogin(getContext());
                        }
                    }
                }
            break;
            default:
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference makes isAlive return false for any task still running.
        voteTask = null;
    }
}
