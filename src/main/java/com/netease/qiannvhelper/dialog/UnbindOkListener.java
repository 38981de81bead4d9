/*
 * Forwards a click on UnbindDialog's positive button to the dialog's UnbindCallback through
 * onConfirm. It does nothing when the listener is null.
 */
package com.netease.qiannvhelper.dialog;

import android.content.DialogInterface;

class UnbindOkListener implements DialogInterface.OnClickListener {

    final UnbindDialog dialog;

    UnbindOkListener(UnbindDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (this.dialog.listener != null) {
            this.dialog.listener.onConfirm();
        }
    }
}
