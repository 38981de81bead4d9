/*
 * Download handler for UpdateDialog. It opens the version's url with an ACTION_VIEW intent, and
 * for a forced update it also finishes the host activity.
 */
package com.netease.mylibrary.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.netease.mylibrary.params.VersionInfo;

class DownloadClickListener implements DialogInterface.OnClickListener {
    final UpdateDialog updateDialog;
    final VersionInfo version;

    DownloadClickListener(UpdateDialog updateDialog, VersionInfo version) {
        this.updateDialog = updateDialog;
        this.version = version;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The intent is started from the fragment, so whichever app handles the URL's scheme (a
        // browser, for a web link) opens it.
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(version.url));
        updateDialog.startActivity(viewIntent);
        // When enforce is set, the host activity closes as soon as the intent launches; otherwise
        // it stays open beneath the opened page.
        if (version.enforce) {
            updateDialog.getActivity().finish();
        }
    }
}
