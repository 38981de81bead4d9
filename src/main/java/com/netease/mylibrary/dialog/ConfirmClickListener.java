/*
 * Positive-button handler for ConfirmDialog. It reports the click as onOk to the dialog's
 * listener, passing the tag that was captured when the dialog was built.
 */
package com.netease.mylibrary.dialog;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialog dialog;

    ConfirmClickListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // With no ConfirmListener attached, the click is dropped and only the dialog closes.
        if (dialog.listener != null) {
            dialog.listener.onOk(dialog.tag);
        }
    }
}
