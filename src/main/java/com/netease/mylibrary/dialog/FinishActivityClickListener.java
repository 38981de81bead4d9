/*
 * OK-button handler for FinishActivityDialog that finishes the activity hosting the dialog
 * fragment.
 */
package com.netease.mylibrary.dialog;

import android.content.DialogInterface;

class FinishActivityClickListener implements DialogInterface.OnClickListener {
    final FinishActivityDialog dialog;

    FinishActivityClickListener(FinishActivityDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialog.getActivity().finish();
    }
}
