/*
 * Handles the post-comment button. If login can complete automatically, it opens
 * PostCommentActivity for the activity's target id and type with request code 1 and a fade
 * transition. Otherwise it shows a not-logged-in toast and starts the login flow.
 */
package com.netease.qiannvhelper;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.netease.login.LoginManager;

class CommentPostClickListener implements View.OnClickListener {

    final CommentActivity activity;

    CommentPostClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        if (LoginManager.getInstance().canAutoLogin()) {
            Intent intent = new Intent();
            intent.setClass(activity,PostCommentActivity.class);
            intent.putExtra("key_id", activity.targetId);
            intent.putExtra("key_type", activity.targetType);
            // Request code 1 is the code the activity receives back when the posting screen
            // returns a result.
            activity.startActivityForResult(intent, 1);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            Toast.makeText(activity,R.string.toast_no_login,Toast.LENGTH_SHORT).show();
            LoginManager.startLogin(activity);
        }
    }
}
