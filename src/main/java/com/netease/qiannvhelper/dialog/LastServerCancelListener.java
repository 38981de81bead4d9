/*
 * Handles the negative button of LastServerDialog. It tells the host activity's LoadCallback that
 * loading has ended, but only when the activity implements that interface.
 */
package com.netease.qiannvhelper.dialog;

import android.content.DialogInterface;

class LastServerCancelListener implements DialogInterface.OnClickListener {

    final LastServerDialog dialog;

    LastServerCancelListener(LastServerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.dialog.callback != null) {
            this.dialog.callback.onLoadEnd();
        }
    }
}
