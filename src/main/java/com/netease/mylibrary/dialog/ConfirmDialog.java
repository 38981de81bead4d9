/*
 * Shows a two-button confirmation dialog and reports the user's choice to the host activity.
 * newInstance stores the message and both button labels in arguments, and onCreateDialog builds an
 * AlertDialog from them. The button handlers ConfirmClickListener and CancelClickListener then
 * read this fragment's listener and tag fields to call onOk or onCancel. The listener is taken
 * from the activity in onAttach and cleared in onDetach, so a click after detaching reaches no
 * one.
 */
package com.netease.mylibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class ConfirmDialog extends DialogFragment {
    /**
     * Read directly by the two click listener classes; it stays null unless the activity
     * implements ConfirmListener.
     */
    ConfirmListener listener;
    /**
     * Holds the tag passed to show(); callbacks carry it so one activity can tell several confirm
     * dialogs apart.
     */
    String tag;

    public static ConfirmDialog newInstance(String msg, String cancel, String ok) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putString("cancel", cancel);
        args.putString("ok", ok);
        // Arguments are kept when the fragment is recreated, so onCreateDialog can read the same
        // strings again after a configuration change.
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ConfirmListener) {
            this.listener = (ConfirmListener) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String msg = args.getString("msg");
        String cancel = args.getString("cancel");
        String ok = args.getString("ok");
        tag = getTag();
        return new AlertDialog.Builder(getActivity()).setMessage(msg)
                .setPositiveButton(ok, new ConfirmClickListener(this))
                .setNegativeButton(cancel, new CancelClickListener(this)).create();
    }
}
