/*
 * Publish handler that checks the trimmed text is 20 to 140 characters, inclusive. It then starts
 * one SendTreeHoleTask and keeps it in the activity's publishTask. While that field is set,
 * further clicks start no second task.
 */
package com.netease.qiannvhelper;

import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.netease.qiannvhelper.fetch.SendTreeHoleTask;

class PostTreeHolePublishListener implements View.OnClickListener {

    final PostTreeHoleActivity activity;

    PostTreeHolePublishListener(PostTreeHoleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String content = activity.contentInput.getText().toString().trim();
        // Worked lengths: 19 characters shows the too-short toast, 20 and 140 pass, and 141 shows
        // the too-long toast.
        if (content.length() < 20) {
            Toast.makeText(activity, R.string.toast_tree_hole_too_less, Toast.LENGTH_SHORT).show();
        } else if (content.length() > 140) {
            Toast.makeText(activity, R.string.toast_tree_hole_too_more, Toast.LENGTH_SHORT).show();
        } else {
            // While publishTask is non-null no new task starts, yet the publishing toast still
            // shows on every click with valid length.
            if (activity.publishTask == null) {
                activity.publishTask = new SendTreeHoleTask(activity, content);
                activity.publishTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            Toast.makeText(activity, R.string.toast_publishing, Toast.LENGTH_SHORT).show();
        }
    }
}
