package com.netease.qiannvhelper.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.x;
import android.support.v7.a.t;

import com.netease.qiannvhelper.R;

public class UnbindDialog extends x {

    public static UnbindDialog newInstance(UnbindCallback listener) {
        UnbindDialog dialog = new UnbindDialog();
        dialog.listener = listener;
        return dialog;
    }

    public UnbindCallback listener;


    @Override
    public Dialog c(Bundle savedInstance) {
        return new t(j()).a(R.string.dialog_are_you_sure_want_to_unbind)
                .a(R.string.dialog_queue_in_last_server_button_ok, new UnbindOkListener(this))
                .b(R.string.cancel, null).b();
    }
}
