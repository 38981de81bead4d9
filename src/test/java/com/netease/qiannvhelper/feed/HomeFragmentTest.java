/*
 * Tests the "我" tab of TabHostActivity: the account row that logs in, binds a player from a
 * scanned QR code and unbinds it, and the shortcut buttons that need a login or open a fixed web
 * page. homeTab builds the tab screen and switches to tab 4, and comeBack runs the lifecycle calls
 * of a return from another screen, so the tab shows the login state changed meanwhile. Each test
 * starts from a fresh install, and the camera info added for the scan is cleared after it.
 */
package com.netease.qiannvhelper.feed;

import static com.netease.qiannvhelper.Waits.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.login.LoginSteps;
import com.netease.login.URSLoginActivity;
import com.netease.login.URSWebViewActivity;
import com.netease.mylibrary.QRCodeScanActivity;
import com.netease.mylibrary.QRCodeScanActivityTest;
import com.netease.mylibrary.WebViewActivity;
import com.netease.pushservice.core.PushHarness;
import com.netease.qiannvhelper.MyTreeHoleActivity;
import com.netease.qiannvhelper.QueueActivity;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.TabHostActivity;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.CoreActions;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private static final String HELPER = "helper@126.com";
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
        // The camera info added in the bind test is kept in ShadowCamera, so it is cleared to keep
        // it out of later tests.
        ShadowCamera.clearCameraInfo();
    }

    /** The tab screen on its "我" tab. */
    private static ActivityController<TabHostActivity> homeTab() {
        ActivityController<TabHostActivity> home = Robolectric.buildActivity(TabHostActivity.class).setup();
        ((FragmentTabHost) home.get().findViewById(R.id.fragment_tab_host)).setCurrentTab(4);
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** Back on the tab screen from another screen. */
    private static void comeBack(ActivityController<TabHostActivity> home) {
        // Pause, stop, restart, start and resume is the order a screen covered by another and then
        // shown again goes through.
        home.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Joins the account text, the button text and the resource id the head image was created from,
     * so one string checks all three.
     */
    private static String account(Activity home) {
        return ((TextView) home.findViewById(R.id.text_view_account)).getText() + " | "
                + ((TextView) home.findViewById(R.id.button_account)).getText() + " | "
                + shadowOf(((ImageView) home.findViewById(R.id.image_view_account_head)).getDrawable()).getCreatedFromResId();
    }

    /** The screen a tap on the view opened: its class, url and title. */
    private static String opens(Activity home, int id) {
        // Clicks and reads the next started activity; a missing extra prints as null, as in " null
        // null".
        home.findViewById(id).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next.getComponent().getClassName() + " " + next.getStringExtra("url") + " " + next.getStringExtra("title");
    }

    @Test
    public void accountButtonLogsInBindsTheScannedPlayerAndUnbinds() throws Exception {
        ActivityController<TabHostActivity> home = homeTab();
        TabHostActivity activity = home.get();
        // Logged out, the button leads to the login screen with no url or title.
        assertEquals("未登录 | 去登录 | " + R.drawable.ic_user_unlogin, account(activity));
        assertEquals(URSLoginActivity.class.getName() + " null null", opens(activity, R.id.button_account));

        LoginSteps.logIn(push, HELPER, "lantern88");
        comeBack(home);
        // Logged in, the button asks for a scan, and the head shows face_unknow until a player is
        // bound.
        assertEquals("helper | 扫码绑定 | " + R.drawable.face_unknow, account(activity));
        activity.findViewById(R.id.button_account).performClick();
        // The scan is started for a result; a camera is registered before QRCodeScanActivity is
        // built so it can open one, and the view's private camera field is read to feed it a
        // preview frame.
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        QRCodeScanActivity scanner = Robolectric.buildActivity(QRCodeScanActivity.class, scan).setup().get();
        Camera camera = ReflectionHelpers.getField(scanner.findViewById(R.id.qrcode_view), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // QRCodeScanActivityTest.frame is given the preview's width and height and the code text,
        // and the frame goes to the preview callback.
        shadowOf(camera).invokePreviewCallback(QRCodeScanActivityTest.frame(size.width, size.height, "qr-5f1e9a"));
        // The scanner's result is passed back by hand; the loading view shows while binding and is
        // gone once it answers, then the row shows the bound player and CoreActions has player_id
        // 20001 for HELPER.
        shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        View loading = activity.findViewById(R.id.layout_view_loading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        until(() -> loading.getVisibility() == View.GONE);
        assertEquals("青囊子 | 解除绑定 | " + R.drawable.face_women_yi_shi, account(activity));
        assertEquals("20001", CoreActions.player(HELPER).getString("player_id"));

        activity.findViewById(R.id.button_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity = home.recreate().get(); // turned while the dialog is up
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog after recreation carries the unbind question, and its positive button
        // is clicked on it.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要解除绑定吗？", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the click only: the answer may come at once
        View unbinding = activity.findViewById(R.id.layout_view_loading);
        // The loading view shows during the unbind, and once it is gone the row is back to unbound
        // and CoreActions has no player for HELPER.
        assertEquals(View.VISIBLE, unbinding.getVisibility());
        until(() -> unbinding.getVisibility() == View.GONE);
        assertEquals("helper | 扫码绑定 | " + R.drawable.face_unknow, account(activity));
        assertNull(CoreActions.player(HELPER));

        activity.findViewById(R.id.button_account).performClick(); // a key that names no player
        scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A result carrying coded_content "qr-000000" is given straight to the tab; the app
        // answers with the invalid-code toast and stays unbound.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("coded_content", "qr-000000"));
        until(() -> unbinding.getVisibility() == View.GONE);
        assertEquals("二维码无效", ShadowToast.getTextOfLatestToast());
        assertEquals("helper | 扫码绑定 | " + R.drawable.face_unknow, account(activity));
    }

    @Test
    public void shortcutsOpenTheirPagesThoseSignedInAfterLogin() throws Exception {
        ActivityController<TabHostActivity> home = homeTab();
        TabHostActivity activity = home.get();
        String login = URSLoginActivity.class.getName() + " null null";
        // All five of these need a login: logged out, each one opens the login screen and toasts
        // the same request, and the toasts are reset between them so each check sees its own.
        for (int id : new int[] {R.id.button_go_to_check_in, R.id.button_go_to_forum, R.id.button_go_to_dream_island,
                R.id.button_go_to_queue, R.id.button_go_to_my_tree_hole}) {
            ShadowToast.reset();
            assertEquals(login, opens(activity, id));
            assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        }
        // The two external pages open WebViewActivity without a login, each with its fixed url and
        // title.
        String web = WebViewActivity.class.getName();
        assertEquals(web + " http://tieba.baidu.com/f?kw=%E5%80%A9%E5%A5%B3ol&pn=0& 贴吧", opens(activity, R.id.button_go_to_baidu_forum));
        assertEquals(web + " http://m.weibo.cn/u/1000000000 微博", opens(activity, R.id.button_go_to_weibo));

        LoginSteps.logIn(push, LoginSteps.ACCOUNT, LoginSteps.PASSWORD);
        comeBack(home);
        // Logged in, the three web shortcuts open URSWebViewActivity instead, and the queue and
        // my-tree-hole buttons start their own screens with no url or title.
        String signedIn = URSWebViewActivity.class.getName();
        assertEquals(signedIn + " http://checkin.example/app/signin/ 签到", opens(activity, R.id.button_go_to_check_in));
        assertEquals(signedIn + " http://forum.example/app/api.php?action=loginbbs 论坛", opens(activity, R.id.button_go_to_forum));
        assertEquals(signedIn + " http://island.example/md/app/login 梦岛", opens(activity, R.id.button_go_to_dream_island));
        assertEquals(QueueActivity.class.getName() + " null null", opens(activity, R.id.button_go_to_queue));
        assertEquals(MyTreeHoleActivity.class.getName() + " null null", opens(activity, R.id.button_go_to_my_tree_hole));
    }
}
