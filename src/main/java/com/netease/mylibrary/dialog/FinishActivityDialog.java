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
        dialog.g(args);
        return dialog;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        Bundle args = h();
        String msg = args.getString("msg");
        return new AlertDialog.Builder(j()).b(msg).a(false)
                .a(android.R.string.ok, new FinishActivityClickListener(this))
                .b();
    }
}
