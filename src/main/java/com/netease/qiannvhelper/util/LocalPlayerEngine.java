/*
 * Plays one audio track at a time through a TrackPlayer, moving its integer state field and
 * reporting each change to a PlaybackDispatcher. play creates a player and prepares it
 * asynchronously; PreparedListener then calls play again to start it, while the completion and
 * error listeners call completeTrack or failTrack. A ProgressTicker posted on the Handler reports
 * position about once a second while playing and is removed on pause, stop, completion and
 * failure. The Handler is bound to the looper of the thread that constructs the engine, so the
 * ticker runs there.
 */
package com.netease.qiannvhelper.util;

import android.os.Handler;

import com.netease.qiannvhelper.bean.RecordBean;

import java.io.IOException;

public class LocalPlayerEngine {
    TrackPlayer player;
    PlaybackDispatcher dispatcher;
    Handler handler;
    /**
     * One reused runnable; each postDelayed outside the ticker is preceded by removeCallbacks, so
     * at most one tick is pending.
     */
    private Runnable ticker = new ProgressTicker(LocalPlayerEngine.this);

    public LocalPlayerEngine(PlaybackDispatcher dispatcher) {
        this.dispatcher = dispatcher;
        handler = new Handler();
    }

    /**
     * Returns a player in state 1 (preparing) with all four listeners attached, or null after
     * releasing it and reporting a stream error if setDataSource or prepareAsync throws.
     */
    private TrackPlayer createPlayer(RecordBean track) {
        TrackPlayer player = new TrackPlayer();
        try {
            player.track = track;
            player.setDataSource(track.urlString);
            player.setOnPreparedListener(new PreparedListener(this, player));
            player.setOnBufferingUpdateListener(new BufferingListener(this, player));
            player.setOnCompletionListener(new CompletionListener(this, player));
            player.setOnErrorListener(new ErrorListener(this, player));
            player.prepareAsync();
            // State 1 lets pause turn it into 5 before preparation finishes.
            player.state = 1;
            return player;
        } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException ex) {
            ex.printStackTrace();
            player.release();
            dispatcher.onTrackStreamError(track);
        }
        return null;
    }

    /**
     * Cancels ticks, reports completion, then stops and releases the player and clears the field
     * so the next play builds a new one; with no player it only cancels ticks.
     */
    final void completeTrack() {
        handler.removeCallbacks(this.ticker);
        if (player != null) {
            dispatcher.onTrackComplete(player.track);
            try {
                player.stop();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            player.release();
            player = null;
        }
    }

    /**
     * Same teardown as completeTrack but reports a stream error; there is no null check, so player
     * must be set when this is called.
     */
    final void failTrack() {
        handler.removeCallbacks(this.ticker);
        dispatcher.onTrackStreamError(player.track);
        try {
            player.stop();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        player.release();
        player = null;
    }

    /**
     * Reports onTrackStop, which cancels the notification, then drops the player; with nothing
     * loaded it only cancels ticks.
     */
    public void stop() {
        handler.removeCallbacks(this.ticker);
        if (this.player != null) {
            dispatcher.onTrackStop(player.track);
            try {
                player.stop();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
            player.release();
            player = null;
        }
    }

    /**
     * Starts, resumes or restarts a track depending on the player's state. A different track (by
     * equals) stops and replaces the player; the same track keeps it. Example: play(a) with no
     * player creates one in state 1 and falls to default; when preparation ends PreparedListener
     * sets state 2 and calls play(a), which takes case 2 and starts playback.
     */
    public void play(RecordBean track) {
        if (player == null) {
            // onTrackStart is reported here before preparation and again once playback really
            // starts.
            dispatcher.onTrackStart(track);
            player = createPlayer(track);
        } else if (!track.equals(player.track)) {
            stop();
            dispatcher.onTrackStart(track);
            player = createPlayer(track);
        }
        if (player != null) {
            switch (player.state) {
                // Prepared or paused: start playback, schedule the first tick one second out and
                // mark state 3 (playing).
                case 2:
                case 4:
                    handler.removeCallbacks(this.ticker);
                    handler.postDelayed(this.ticker, 1000);
                    try {
                        this.player.start();
                        this.player.state = 3;
                        dispatcher.onTrackStart(track);
                        return;
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                        return;
                    }
                // Paused while preparing: going back to 1 makes onPrepared start playback instead
                // of parking the player in 4.
                case 5:
                    player.state = 1;
                    dispatcher.onTrackStart(track);
                    return;
                // Completed: seekTo accepts state 6 and, as the player is not playing, starts it
                // again from 0.
                case 6:
                    handler.removeCallbacks(this.ticker);
                    handler.postDelayed(this.ticker, 1000);
                    seekTo(0);
                    return;
                // Preparing (1), playing (3), idle and error need nothing.
                default:
                    return;
            }
        }
    }

    /**
     * Seeks only in states 3, 4 and 6 and returns whether the seek was issued; a player that is
     * not playing is also started. An IllegalStateException from seekTo or isPlaying returns
     * false.
     */
    public boolean seekTo(int time) {
        try {
            if (player != null && (player.state == 3 || player.state == 4 || player.state == 6)) {
                this.player.seekTo(time);
                if (!this.player.isPlaying()) {
                    this.handler.removeCallbacks(this.ticker);
                    this.handler.postDelayed(this.ticker, 1000);
                    try {
                        this.player.start();
                        this.player.state = 3;
                        this.dispatcher.onTrackStart(this.player.track);
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                }
                return true;
            }
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null for a null song, no player, or a song that is not the loaded track.
     */
    public TrackPlayer getPlayerFor(RecordBean song) {
        if (this.player == null || song == null || !song.equals(this.player.track)) {
            return null;
        }
        return this.player;
    }

    /**
     * In state 1 only the state moves to 5, since a preparing MediaPlayer can't be paused;
     * PreparedListener later parks it in 4. In state 3 the player pauses and ticks stop.
     * onTrackPause is reported in every state, even when nothing changed.
     */
    public void pause() {
        if (this.player != null) {
            if (this.player.state == 1) {
                this.player.state = 5;
            } else if (this.player.state == 3) {
                this.player.state = 4;
                this.player.pause();
                this.handler.removeCallbacks(this.ticker);
            }
            this.dispatcher.onTrackPause(this.player.track);
        }
    }
}
