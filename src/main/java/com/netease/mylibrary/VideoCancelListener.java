/*
 * Finishes the given VideoViewActivity when the dialog it listens to is cancelled;
 * VideoViewActivity attaches it to its loading spinner.
 */
package com.netease.mylibrary;

import android.content.DialogInterface;

class VideoCancelListener implements DialogInterface.OnCancelListener {

    final VideoViewActivity activity;


    VideoCancelListener(VideoViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
