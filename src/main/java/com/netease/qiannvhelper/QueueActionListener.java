/*
 * Queue button handler with three outcomes. Without a login account it prompts login. While
 * queueing or paused it cancels the queue. Otherwise it starts joining, branching on whether a
 * last server id is saved.
 */
package com.netease.qiannvhelper;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.netease.login.LoginManager;
import com.netease.qiannvhelper.dialog.LastServerDialog;
import com.netease.qiannvhelper.callback.QueueState;

class QueueActionListener implements View.OnClickListener {

    final QueueActivity activity;

    QueueActionListener(QueueActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // TextUtils.isEmpty treats both a null and an empty account as not logged in.
        if (TextUtils.isEmpty(LoginManager.getInstance().getInitAccount())) {
            Toast.makeText(activity, R.string.toast_no_login, Toast.LENGTH_SHORT).show();
            LoginManager.startLogin(activity);
        } else if (activity.queueState == QueueState.QUEUEING || activity.queueState == QueueState.PAUSE) {
            // PAUSE also maps to cancel, so this button cancels a paused queue instead of resuming
            // it.
            activity.setQueueState(QueueState.CANCEL_QUEUE);
        } else {
            // With no saved server ("??") the picker opens; a saved server is offered in
            // LastServerDialog.
            if ("??".equals(activity.queueInfo.id)) {
                activity.onLoadEnd();
            } else {
                // The dialog gets the saved area and server names and is tagged so the fragment
                // manager can find it again.
                LastServerDialog.newInstance(activity.queueInfo.areaName, activity.queueInfo.name).show(activity.getSupportFragmentManager(), "QueueInLastServerDialog");
            }
        }
    }
}
