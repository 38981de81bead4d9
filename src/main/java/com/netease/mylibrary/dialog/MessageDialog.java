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
        dialog.g(args);
        return dialog;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        Bundle args = h();
        String msg = args.getString("msg");
        return new AlertDialog.Builder(j()).b(msg)
                .a(android.R.string.ok, null).b();
    }
}
