/*
 * Shows a confirmation dialog that names an area and a server, both read from arguments that
 * newInstance sets. When the host activity implements LoadCallback, onAttach keeps it. The OK and
 * cancel listeners then call onLoadStart or onLoadEnd on that callback.
 */
package com.netease.qiannvhelper.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.callback.LoadCallback;

public class LastServerDialog extends DialogFragment {

    public static LastServerDialog newInstance(String areaName, String serverName) {
        LastServerDialog dialog = new LastServerDialog();
        Bundle bundle = new Bundle();
        // The keys "area_server" and "server" must match the ones onCreateDialog reads back.
        bundle.putString("area_server", areaName);
        bundle.putString("server", serverName);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Stays null when the host activity is not a LoadCallback, so both button listeners check it
     * before calling it.
     */
    LoadCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LoadCallback) {
            callback = (LoadCallback) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        String areaName = getArguments().getString("area_server");
        String serverName = getArguments().getString("server");
        return new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.dialog_queue_in_last_server, areaName, serverName))
                .setPositiveButton(R.string.dialog_queue_in_last_server_button_ok, new LastServerOkListener(this))
                .setNegativeButton(R.string.dialog_queue_in_last_server_button_cancel, new LastServerCancelListener(this)).create();
    }
}
