/*
 * Shows a message with a single OK button, and that button finishes the host activity through
 * FinishActivityClickListener. newInstance stores the message in arguments, and onCreateDialog
 * reads it back.
 */
package com.netease.mylibrary.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * 显示一个Dialog，点击ok后就关闭当前Activity。
 */
public class FinishActivityDialog extends DialogFragment {
    public static FinishActivityDialog newInstance(String msg) {
        FinishActivityDialog dialog = new FinishActivityDialog();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment and the AlertDialog are both made non-cancelable, so the back key and
        // outside touches do nothing; OK is the only way out.
        setCancelable(false);
        Bundle args = getArguments();
        String msg = args.getString("msg");
        return new AlertDialog.Builder(getActivity()).setMessage(msg).setCancelable(false)
                .setPositiveButton(android.R.string.ok, new FinishActivityClickListener(this))
                .create();
    }
}
