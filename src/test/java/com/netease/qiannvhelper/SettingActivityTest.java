/*
 * Checks SettingActivity's four notification switches, its version check, the about dialog and the
 * account button, with StandIns running and a fresh install for each test. The switch row is read
 * back as a string of icon states. Taps that reach the server are waited for until the activity's
 * notificationTask field is null again. PushServer.received gives the bodies posted to app.domain
 * + "/reportInfo", which tell when the push registration and mask reports went out. The first test
 * counts those reports from a baseline taken before login, so only new ones count.
 */
package com.netease.qiannvhelper;

import static com.netease.qiannvhelper.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.login.LoginSteps;
import com.netease.login.URSLoginActivity;
import com.netease.pushservice.core.PushHarness;
import com.netease.qiannvhelper.app.MyApplication;
import com.netease.qiannvhelper.prefs.PreferenceHelper;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.CoreActions;
import standin.PushServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    /**
     * The order sets both the index used by turn() and the character position in the switches()
     * string.
     */
    private static final int[] SWITCHES = {R.id.image_view_switch_notification_pc_queue,
            R.id.image_view_switch_notification_queue, R.id.image_view_switch_notification_game,
            R.id.image_view_switch_notification_web};
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private PushHarness push;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    @Before
    public void install() throws Exception {
        push = LoginSteps.freshInstall();
    }

    @After
    public void close() throws InterruptedException {
        push.close();
    }

    /** The four switches as on / off / disabled ("+", "-", "x"). */
    private static String switches(SettingActivity screen) {
        StringBuilder shown = new StringBuilder();
        for (int id : SWITCHES) {
            // Any icon other than the on or off clock counts as disabled, shown as "x".
            int icon = shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
            shown.append(icon == R.drawable.ic_clock_on ? "+" : icon == R.drawable.ic_clock_off ? "-" : "x");
        }
        return shown.toString();
    }

    /** Taps a switch and waits while the loading layer shows, until the server answered. */
    private static void turn(SettingActivity screen, int index) throws InterruptedException {
        screen.findViewById(SWITCHES[index]).performClick();
        // Only a switch that goes to the server shows the loading layer; the web switch is handled
        // without it.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_view_loading).getVisibility());
        // notificationTask stays set while the request is pending, so the wait ends once the
        // answer has been handled.
        until(() -> screen.notificationTask == null);
    }

    private String maskReported() throws Exception {
        List<String> reports = PushServer.received(app.domain + "/reportInfo");
        // Reads the "mask" field of the most recent report body, as JSON.
        return new JSONObject(reports.get(reports.size() - 1)).getString("mask");
    }

    @Test
    public void switchesTurnTheServerSettingsAndTheWebOneReportsThePushMask() throws Exception {
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity screen = controller.get();
        // Logged out, the three server switches are disabled and only the web switch is on, and
        // tapping a disabled one starts no request.
        assertEquals("xxx+", switches(screen));
        screen.findViewById(SWITCHES[0]).performClick(); // logged out: nothing to turn
        assertNull(screen.notificationTask);

        // The count before login is the baseline for telling when the registration report after
        // login has arrived.
        int reports = PushServer.received(app.domain + "/reportInfo").size();
        LoginSteps.logIn(push, LoginSteps.ACCOUNT, LoginSteps.PASSWORD);
        push.await(() -> PushServer.received(app.domain + "/reportInfo").size() > reports); // registered
        // Cycling the same activity through stop and restart makes it reload the switches for the
        // logged-in account without building a new screen.
        controller.pause().stop().restart().start().resume();
        assertEquals("++-+", switches(screen)); // as the server holds them for the account

        turn(screen, 0);
        turn(screen, 2);
        // Only the first three characters are compared, because the web switch is not stored on
        // the server; the server's own fields are checked next.
        assertEquals("-++", switches(screen).substring(0, 3));
        JSONObject held = CoreActions.switches(LoginSteps.ACCOUNT);
        assertEquals("0 1 1", held.getInt("pcgjw") + " " + held.getInt("gjwz") + " " + held.getInt("yxnrts"));

        // With the player unbound on the server, turning the game switch brings a refusal toast
        // and leaves the switches as they were.
        CoreActions.unbindPlayer(LoginSteps.ACCOUNT); // unbound elsewhere: the server refuses the game switch
        turn(screen, 2);
        assertEquals("请先绑定角色", ShadowToast.getTextOfLatestToast());
        assertEquals("-++", switches(screen).substring(0, 3));

        // The web switch flips at once, saves mask 30 through PreferenceHelper and reports it. The
        // await needs a second report after the baseline, because the first one was the
        // registration at login.
        screen.findViewById(SWITCHES[3]).performClick();
        assertEquals("-++-", switches(screen));
        assertEquals(30, PreferenceHelper.getNotificationMask(screen));
        push.await(() -> PushServer.received(app.domain + "/reportInfo").size() > reports + 1);
        assertEquals("30", maskReported());
    }

    @Test
    public void checkVersionAboutAndTheAccountButton() throws Exception {
        LoginSteps.logIn(push, LoginSteps.ACCOUNT, LoginSteps.PASSWORD);
        SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("当前版本 1.0.4", ((TextView) screen.findViewById(R.id.current_version)).getText().toString());

        screen.findViewById(R.id.check_version).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_view_loading).getVisibility());
        // The version service holds the same version as the app, so the check ends with the
        // up-to-date toast and the loading layer hidden.
        until(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.layout_view_loading).getVisibility());

        screen.findViewById(R.id.about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.about_content),
                ((TextView) about.findViewById(android.R.id.message)).getText().toString());

        TextView account = (TextView) screen.findViewById(R.id.button_account);
        assertEquals("注销 player@163.com", account.getText().toString());
        // Logging out turns the button into "登录" and the switches back to the logged-out row.
        account.performClick();
        assertEquals("登录", account.getText().toString());
        assertEquals("xxx+", switches(screen));
        // Clearing the queue first means the next intent read is the one from the login click.
        shadowOf((Application) app).clearNextStartedActivities();
        account.performClick();
        assertEquals(URSLoginActivity.class.getName(),
                shadowOf((Application) app).getNextStartedActivity().getComponent().getClassName());
    }
}
