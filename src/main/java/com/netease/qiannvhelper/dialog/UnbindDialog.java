/*
 * Asks the user to confirm unbinding. A positive click goes through UnbindOkListener to an
 * UnbindCallback, and the negative button only dismisses the dialog.
 */
package com.netease.qiannvhelper.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.netease.qiannvhelper.R;

public class UnbindDialog extends DialogFragment {

    public static UnbindDialog newInstance(UnbindCallback listener) {
        UnbindDialog dialog = new UnbindDialog();
        dialog.listener = listener;
        return dialog;
    }

    /**
     * Set directly by newInstance and held only in this field, not in the fragment arguments.
     */
    public UnbindCallback listener;


    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        // With no listener given, it falls back to the parent fragment, which must then implement
        // UnbindCallback or the cast throws ClassCastException.
        if (listener == null) {
            listener = (UnbindCallback) getParentFragment();
        }
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.dialog_are_you_sure_want_to_unbind)
                .setPositiveButton(R.string.dialog_queue_in_last_server_button_ok, new UnbindOkListener(this))
                .setNegativeButton(R.string.cancel, null).create();
    }
}
