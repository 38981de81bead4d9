/*
 * Negative-button handler for ConfirmDialog. It reports the click as onCancel to the dialog's
 * listener, passing the tag that was captured when the dialog was built.
 */
package com.netease.mylibrary.dialog;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final ConfirmDialog dialog;

    CancelClickListener(ConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // listener is null if the host activity does not implement ConfirmListener or the fragment
        // has detached; in that case the click only closes the dialog.
        if (dialog.listener != null) {
            dialog.listener.onCancel(dialog.tag);
        }
    }
}
