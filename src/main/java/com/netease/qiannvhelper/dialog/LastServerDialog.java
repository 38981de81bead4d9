package com.netease.qiannvhelper.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.x;
import android.support.v7.a.t;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.callback.LoadCallback;

public class LastServerDialog extends x {

    public static LastServerDialog newInstance(String areaName, String serverName) {
        LastServerDialog dialog = new LastServerDialog();
        Bundle bundle = new Bundle();
        bundle.putString("area_server", areaName);
        bundle.putString("server", serverName);
        dialog.g(bundle);
        return dialog;
    }

    LoadCallback callback;

    @Override
    public void a(Activity activity) {
        super.a(activity);
        if (activity instanceof LoadCallback) {
            callback = (LoadCallback) activity;
        }
    }

    @Override
    public Dialog c(Bundle savedInstance) {
        String areaName = h().getString("area_server");
        String serverName = h().getString("server");
        return new t(j()).b(a(R.string.dialog_queue_in_last_server, new Object[]{}))
                .a(R.string.dialog_queue_in_last_server_button_ok, new LastServerOkListener(this))
                .b(R.string.dialog_queue_in_last_server_button_cancel, new LastServerCancelListener(this)).b();
    }
}
