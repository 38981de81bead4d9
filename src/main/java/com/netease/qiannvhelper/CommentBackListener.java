/*
 * Turns each click on the view it is attached to into a finishWithResult call on the comment
 * screen it was built with.
 */
package com.netease.qiannvhelper;

import android.view.View;

/**
 * Clicking ends the comment screen through finishWithResult.
 */
class CommentBackListener implements View.OnClickListener {

    final CommentActivity activity;

    CommentBackListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finishWithResult();
    }
}
