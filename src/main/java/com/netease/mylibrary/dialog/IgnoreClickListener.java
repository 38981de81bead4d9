/*
 * Ignore handler for a non-forced UpdateDialog. It marks the version as ignored and persists the
 * whole record through AppPrefs, which also refreshes the stored check time.
 */
package com.netease.mylibrary.dialog;

import android.content.DialogInterface;

import com.netease.mylibrary.params.VersionInfo;
import com.netease.mylibrary.prefs.AppPrefs;

class IgnoreClickListener implements DialogInterface.OnClickListener {
    final UpdateDialog updateDialog;
    final VersionInfo version;

    IgnoreClickListener(UpdateDialog updateDialog, VersionInfo version) {
        this.updateDialog = updateDialog;
        this.version = version;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // This changes the VersionInfo object the dialog holds, as well as what gets written to
        // preferences.
        version.ignore = true;
        AppPrefs.saveVersionInfo(updateDialog.getActivity(), version);
    }
}
