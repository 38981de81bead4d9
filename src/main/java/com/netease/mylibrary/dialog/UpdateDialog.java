/*
 * Builds an update prompt from a parcelable VersionInfo passed through arguments. The version
 * supplies the title and the message, and the positive button opens its download URL through
 * DownloadClickListener. The negative button depends on enforce. For a forced update it is Cancel,
 * which finishes the host activity. Otherwise it is Ignore, which marks the version ignored and
 * saves it through AppPrefs.
 */
package com.netease.mylibrary.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.netease.mylibrary.params.VersionInfo;
import com.netease.qiannvhelper.R;

/**
 * 应用升级对话框.
 */
public class UpdateDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This turns off dismissal by the back key or an outside touch at the fragment level,
        // whatever the builder is told below.
        setCancelable(false);

        Bundle args = getArguments();
        // The key matches the one newInstance writes.
        VersionInfo version = args.getParcelable("extra_version");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(version.content);
        builder.setTitle(version.title);
        builder.setCancelable(!version.enforce);
        builder.setPositiveButton(R.string.version_dialog_download, new DownloadClickListener(this, version));
        if (version.enforce) {
            builder.setNegativeButton(R.string.version_dialog_cancel, new DismissClickListener(this));
        } else {
            builder.setNegativeButton(R.string.version_dialog_ignore, new IgnoreClickListener(this, version));
        }

        return builder.create();
    }

    /**
     * 以版本信息为参数创建应用升级对话框.
     */
    public static UpdateDialog newInstance(VersionInfo version) {
        UpdateDialog dialog = new UpdateDialog();

        Bundle args = new Bundle();
        args.putParcelable("extra_version", version);
        dialog.setArguments(args);

        return dialog;
    }
}
