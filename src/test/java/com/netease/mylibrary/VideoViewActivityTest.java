/*
 * Checks how VideoViewActivity plays with the shadow media player. The URL in view_url goes into
 * the VideoView while a loading dialog shows, and preparing starts playback and hides the dialog.
 * Completion, a playback error or a missing URL each show a toast and finish the screen. The
 * listeners are taken from the VideoView's shadow and called directly.
 */
package com.netease.mylibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {
    static final String URL = "http://res.assets.example/files/video.mp4";

    static VideoViewActivity play() {
        return Robolectric.buildActivity(VideoViewActivity.class, new Intent().putExtra("view_url", URL)).setup().get();
    }

    static VideoView videoOf(VideoViewActivity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Relies on the layout nesting: the VideoView is the first child of the first child of the
        // content view.
        return (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void playsAndTheEndAnErrorOrNoUrlEachShowTheirToast() throws Exception {
        VideoViewActivity activity = play();
        VideoView video = videoOf(activity);
        assertEquals(URL, shadowOf(video).getVideoURIString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // loading spinner

        // Registers a 60-second duration with no preparation delay, so this source can be set and
        // prepared synchronously.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(URL);
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
        shadowOf(video).getOnCompletionListener().onCompletion(player);
        assertEquals("播放结束", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        activity = play();
        // The same prepared player is reused here, because only the error callback matters.
        shadowOf(videoOf(activity)).getOnErrorListener().onError(player, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals("发生错误，请检查网络是否正常", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // With no view_url, the screen shows its toast and finishes during setup.
        activity = Robolectric.buildActivity(VideoViewActivity.class, new Intent()).setup().get();
        assertEquals("网络地址为空，无法播放", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
