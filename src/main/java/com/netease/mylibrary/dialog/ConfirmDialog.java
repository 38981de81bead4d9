package com.netease.mylibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class ConfirmDialog extends DialogFragment {
    ConfirmListener listener;
    String tag;

    public static ConfirmDialog newInstance(String msg, String cancel, String ok) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("msg", msg);
        args.putString("cancel", cancel);
        args.putString("ok", ok);
        dialog.g(args);
        return dialog;
    }

    @Override
    public void a(Activity activity) {
        super.a(activity);
        if (activity instanceof ConfirmListener) {
            this.listener = (ConfirmListener) activity;
        }
    }

    @Override
    public void b() {
        super.b();
        listener = null;
    }

    @Override
    public Dialog c(Bundle savedInstanceState) {
        Bundle args = h();
        String msg = args.getString("msg");
        String cancel = args.getString("cancel");
        String ok = args.getString("ok");
        tag = g();
        return new AlertDialog.Builder(j()).b(msg)
                .a(ok, new ConfirmClickListener(this))
                .b(cancel, new CancelClickListener(this)).b();
    }
}
