/*
 * Full-screen player for a video URL passed under "view_url". onCreate builds a VideoView with a
 * MediaController inside a centered FrameLayout, sets the URI, and shows a cancellable spinner.
 * onPrepared hides the spinner, seeks to the remembered position and starts playback. An error or
 * the end of the video shows a toast and finishes the activity. currentPosition carries the
 * playback point across pause and recreation: onPause records it, onSaveInstanceState stores it,
 * and onRestoreInstanceState reads it back for the next onPrepared.
 */
package com.netease.mylibrary;

import android.app.ProgressDialog;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

public class VideoViewActivity extends AppCompatActivity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private VideoView videoView;

    private MediaController mediaController;

    private ProgressDialog progressDialog;

    private String videoUrl;

    /**
     * Playback position in milliseconds; 0 plays from the start.
     */
    private int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        videoUrl = getIntent().getStringExtra("view_url");

        // The intent extra wins, and saved state is used only when the extra is missing.
        if (videoUrl == null && savedInstanceState != null) {
            videoUrl = savedInstanceState.getString("view_url");
        }

        // With no URL the activity finishes at once and none of the player views or the dialog are
        // created.
        if (videoUrl == null) {
            Toast.makeText(this, "网络地址为空，无法播放", Toast.LENGTH_LONG).show();
            finish();
        } else {
            if (getSupportActionBar() != null) {
                getSupportActionBar().hide();
            }
            videoView = new VideoView(this);
            videoView.requestFocus();
            videoView.setOnPreparedListener(this);
            videoView.setOnErrorListener(this);
            videoView.setOnCompletionListener(this);
            mediaController = new MediaController(this);
            // Keeps the display awake while the controller view is shown.
            mediaController.setKeepScreenOn(true);
            videoView.setMediaController(mediaController);

            FrameLayout layout = new FrameLayout(this);
            FrameLayout.LayoutParams layoutParams =
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.gravity = Gravity.CENTER;
            layout.addView(videoView, layoutParams);

            setContentView(layout);

            videoView.setVideoURI(Uri.parse(videoUrl));
            // The spinner stays up until onPrepared or onError dismisses it. Cancelling it closes
            // the activity through VideoCancelListener.
            showLoadingDialog();
        }

    }

    private void showLoadingDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在加载中，请稍候。。。");
        progressDialog.setCancelable(true);
        progressDialog.setOnCancelListener(new VideoCancelListener(this));
        progressDialog.show();
    }


    private void dismissLoadingDialog() {
        // progressDialog is still null when onCreate finished early for lack of a URL.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Toast.makeText(this, "播放结束", Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog window does not outlive the activity.
        dismissLoadingDialog();
        super.onDestroy();
        Log.i("info", "onDestroy");
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        dismissLoadingDialog();
        // MEDIA_ERROR_SERVER_DIED gets its own message; every other error code gets the generic
        // one.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            Toast.makeText(this, "发生错误，请检查网络是否正常", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "发生未知错误，请检查网络是否正常", Toast.LENGTH_LONG).show();
        }
        finish();
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls onCompletion.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
        // Read after pausing, so the stored point is where playback stopped.
        currentPosition = videoView.getCurrentPosition();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        dismissLoadingDialog();
        // Resumes at the remembered point, which is 0 on a first launch.
        mp.seekTo(currentPosition);
        mp.start();
        // Shows the playback controls for 4000 ms, then hides them.
        mediaController.show(4000);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentPosition = savedInstanceState.getInt("currentPosition");
        Log.i("info", "onRestoreInstanceState:" + currentPosition);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("info", "onSaveInstanceState:" + currentPosition);
        // Moves the position back two seconds before saving it, for example 5000 ms becomes 3000
        // ms; 2000 ms or less is stored unchanged. The field itself is changed as well as the
        // saved copy.
        if (currentPosition > 2000) {
            currentPosition -= 2000;
        }
        outState.putInt("currentPosition", currentPosition);
        outState.putString("view_url", videoUrl);
    }
}
