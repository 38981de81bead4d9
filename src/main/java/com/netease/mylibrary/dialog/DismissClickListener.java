/*
 * Cancel handler for a forced UpdateDialog. It finishes the activity that hosts the dialog instead
 * of only dismissing it.
 */
package com.netease.mylibrary.dialog;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final UpdateDialog dialog;

    DismissClickListener(UpdateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.dialog.getActivity().finish();
    }
}
