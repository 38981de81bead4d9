package com.netease.qiannvhelper;

import android.view.View;

/**
 * Clicking ends the comment screen through finishWithResult.
 */
class CommentRetryClickListener implements View.OnClickListener {

    final CommentActivity activity;

    CommentRetryClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithResult();
    }
}
