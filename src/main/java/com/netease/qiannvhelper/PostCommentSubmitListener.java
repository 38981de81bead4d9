/*
 * Comment submit handler that reads the trimmed input. If the text is non-empty, it starts a
 * SendCommentTask with the target id and type, the face type mapped from the checked radio button,
 * and the text. Otherwise it shows a toast.
 */
package com.netease.qiannvhelper;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.netease.qiannvhelper.fetch.SendCommentTask;

class PostCommentSubmitListener implements View.OnClickListener {

	final PostCommentActivity activity;

	PostCommentSubmitListener(PostCommentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Trimming makes whitespace-only input count as empty.
		String content = activity.contentInput.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			String faceType = activity.getFaceType(activity.faceGroup.getCheckedRadioButtonId());
			// The thread pool executor runs this beside other AsyncTasks instead of queueing it on
			// the serial default; each click starts a new task.
			new SendCommentTask(activity, activity.targetId, activity.targetType, faceType, content)
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			Toast.makeText(activity, R.string.toast_comment_can_not_be_empty, Toast.LENGTH_SHORT).show();
		}
	}
}
