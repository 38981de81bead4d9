/*
 * Plays a record item's audio through TongRenShowItemActivity and PlayerService under Robolectric,
 * checking the screen's time label, play button and seek bar against the player notification.
 * decode gives ShadowMediaPlayer the length of the served WAV. run advances the main looper and
 * hands started service intents to a single ServiceController, and notification inflates the shown
 * notification so its taps send their PendingIntents. shown folds all of this into one string per
 * assertion. The test sets time, bar and button before it calls shown, and service and startId
 * carry the running service from one run call to the next.
 */
package com.netease.qiannvhelper.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.netease.qiannvhelper.PlayerService;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.TongRenShowItemActivity;
import com.netease.qiannvhelper.bean.TongRenItemBean;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.StandIns;

/** A record item's player screen, with PlayerService run as Android would run it. */
@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null whenever no PlayerService is alive; run creates it on the first intent and clears it
     * once the service has stopped itself.
     */
    private ServiceController<PlayerService> service;
    /**
     * Grows by one for each startCommand, so every command gets a fresh start id, starting at 1.
     */
    private int startId;
    private TextView time;
    private SeekBar bar;
    private ImageView button;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    /** What the platform's player finds in the served audio (PCM WAV): its length; prepared 200 ms after asked. */
    private static ShadowMediaPlayer.MediaInfo decode(String url) throws IOException {
        // A canonical PCM WAV header is 44 bytes. Offset 28 holds the byte rate (bytes per second)
        // and offset 40 the data size, both little-endian. Duration in ms = 1000 × size / rate:
        // 32000 bytes at 8000 bytes/s gives 4000 ms. The long multiply keeps large sizes from
        // overflowing an int.
        byte[] header = new byte[44];
        try (DataInputStream in = new DataInputStream(new URL(url).openStream())) {
            in.readFully(header);
        }
        ByteBuffer wav = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        return new ShadowMediaPlayer.MediaInfo((int) (1000L * wav.getInt(40) / wav.getInt(28)), 200);
    }

    /**
     * Runs the main looper for this long, handing the started intents that resolve to PlayerService
     * to it as Android would (the first creates it; one that stopped itself is destroyed).
     */
    private void run(long millis) {
        // Idling first lets clicks posted before the call issue their startService calls, so the
        // loop below sees them.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every queued started-service intent, skipping those that don't resolve to
        // PlayerService.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
            if (target == null || !PlayerService.class.getName().equals(target.serviceInfo.name))
                continue;
            // Only the first intent creates the service; later ones reuse it, as Android does.
            if (service == null)
                service = Robolectric.buildService(PlayerService.class, intent).create();
            service.withIntent(intent).startCommand(0, ++startId);
            // Destroying and clearing a self-stopped service makes the next start build a new one,
            // and lets the test assert service is null after close.
            if (shadowOf(service.get()).isStoppedBySelf()) {
                service.destroy();
                service = null;
            }
        }
        // Only now does the clock move, which lets the player prepare in its 200 ms and run its
        // progress ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The player's notification as shown, with the system's handling of a tap: its PendingIntent is sent. */
    private View notification() {
        // Id 100 is the player's notification; null means none is shown.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(100);
        return shown == null ? null : shown.contentView.apply(app, new FrameLayout(app), (view, intent, response) -> {
            try {
                intent.send();
            } catch (PendingIntent.CanceledException e) {
                throw new AssertionError(e);
            }
            return true;
        });
    }

    /** Label, play button (play/pause), seek bar | notification title and its play button. */
    private String shown() {
        View shown = notification();
        // Drawable level 1 is read as the pause icon, meaning the record is playing. The
        // notification's button is named by its drawable resource, for example "00:04 pause 25 |
        // 江湖夜雨 btn_notification_pause".
        return time.getText() + " " + (button.getDrawable().getLevel() == 1 ? "pause" : "play") + " " + bar.getProgress()
                + " | " + (shown == null ? "none" : ((TextView) shown.findViewById(R.id.notification_title)).getText() + " "
                + app.getResources().getResourceEntryName(shadowOf(((ImageView) shown.findViewById(R.id.notification_play))
                .getDrawable()).getCreatedFromResId()));
    }

    @Test
    public void aRecordPlaysPausesSeeksAndFollowsItsNotificationAndACall() throws Exception {
        Intent open = TongRenListFragmentTest.tapItem("江湖夜雨");
        TongRenItemBean item = open.getParcelableExtra("data");
        // Registering the media info keyed by the record URL lets ShadowMediaPlayer prepare that
        // source with the decoded length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(item.recordUrl), decode(item.recordUrl));
        TongRenShowItemActivity activity = Robolectric.buildActivity(TongRenShowItemActivity.class, open).setup().get();
        time = (TextView) activity.findViewById(R.id.duration);
        bar = (SeekBar) activity.findViewById(R.id.seek_bar);
        button = (ImageView) activity.findViewById(R.id.btn_play);
        assertEquals("00:05 play 0 | none", shown()); // the item's record_time, until the player knows better

        button.performClick();
        run(100);
        assertEquals("00:05 pause 0 | 江湖夜雨 btn_notification_pause", shown()); // preparing
        run(1200);
        // The label now shows the served 4 s rather than the item's 5 s, and 25 is one second as a
        // share of 100.
        assertEquals("00:04 pause 25 | 江湖夜雨 btn_notification_pause", shown()); // 1 s of the 4 s served
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Moving to 50 between the start and stop of tracking seeks to half of 4 s.
        bar.setProgress(50);
        drag.onStopTrackingTouch(bar);
        run(1000);
        assertEquals("00:04 pause 72 | 江湖夜雨 btn_notification_pause", shown()); // at 2 s, then 0.9 s on to the tick

        // Tapping the notification's button pauses; the progress stays at 72 through two seconds
        // of looper time.
        notification().findViewById(R.id.notification_play).performClick();
        run(2000);
        assertEquals("00:04 play 72 | 江湖夜雨 btn_notification_play", shown());
        notification().findViewById(R.id.notification_play).performClick();
        run(100);
        assertEquals("00:04 pause 72 | 江湖夜雨 btn_notification_pause", shown());
        // An incoming call pauses playback, the same way the notification button does.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        run(100);
        assertEquals("00:04 play 72 | 江湖夜雨 btn_notification_play", shown());
        // Close removes the notification and resets the bar, and the service has stopped itself.
        notification().findViewById(R.id.notification_close).performClick();
        run(100);
        assertEquals("00:04 play 0 | none", shown());
        assertNull(service);

        // Playing again starts from the beginning: 1.3 s of looper time gives 25 once more.
        button.performClick();
        run(1300);
        assertEquals("00:04 pause 25 | 江湖夜雨 btn_notification_pause", shown());
        // After the rest of the 4 s the record ends, the screen returns to play at 0, and a
        // completion toast appears.
        run(4000);
        assertEquals("00:04 play 0 | none", shown());
        assertEquals(app.getString(R.string.toast_record_play_complete), ShadowToast.getTextOfLatestToast());
    }
}
