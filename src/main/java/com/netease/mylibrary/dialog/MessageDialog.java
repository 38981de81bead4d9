/*
 * Shows a message with one standard OK button. newInstance stores the text in arguments, and
 * onCreateDialog reads it back.
 */
package com.netease.mylibrary.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * 显示一个警告，并且只有一个ok按钮的Dialog。
 */
public class MessageDialog extends DialogFragment {
    public static MessageDialog newInstance(String msg) {
        MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String msg = args.getString("msg");
        // A null listener means OK only dismisses the dialog; the caller receives no callback.
        return new AlertDialog.Builder(getActivity()).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
