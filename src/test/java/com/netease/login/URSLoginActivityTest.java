/*
 * Drives the login screen through its user paths against PassportServer and PushServer, which
 * StandIns starts once per class, with a fresh install and push harness for each test. The tests
 * cover a password login with account suggestions, the stored player and settings, and the push
 * binding. They also cover input checks, a wrong password, an account without a player, and a
 * session ended on the server. The rest check the register and forgot-password links and the
 * quick-login path through ShareLoginActivity, whose web page is driven by calling its clients by
 * hand. Asynchronous steps are waited for with push.await rather than fixed sleeps.
 */
package com.netease.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.netease.loginapi.AccountStore;
import com.netease.loginapi.LoginApiHolder;
import com.netease.loginapi.ui.ShareLoginWebView;
import com.netease.mylibrary.WebViewActivity;
import com.netease.pushservice.core.PushHarness;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.app.MyApplication;
import com.netease.qiannvhelper.bean.PlayerBean;
import com.netease.qiannvhelper.prefs.PreferenceHelper;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowToast;

import standin.PassportServer;
import standin.PushServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class URSLoginActivityTest {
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

    @Test
    public void rightPasswordLogsInStoresPlayerAndBindsPush() throws Exception {
        URSLoginActivity screen = LoginSteps.open().get();
        AutoCompleteTextView account = (AutoCompleteTextView) screen.findViewById(R.id.auto_complete_text_view_account);
        account.setText("player");
        ListAdapter suggestions = account.getAdapter();
        // The suggestion list fills asynchronously, so the test waits for all 12 entries before
        // checking the first one.
        push.await(() -> suggestions.getCount() == 12);
        assertEquals("player@163.com", suggestions.getItem(0));

        LoginSteps.submit(screen, "player", LoginSteps.PASSWORD); // a bare name is name@163.com
        push.await(screen::isFinishing);
        // The player name and switch values are what initaccount stored for this account during
        // login.
        assertEquals("云中客", PreferenceHelper.getPlayer(app).name);
        assertTrue(PreferenceHelper.getBooleanSetting(app, "notification_queue"));
        assertFalse(PreferenceHelper.getBooleanSetting(app, "notification_game"));
        assertTrue(LoginManager.getInstance().canAutoLogin());

        // The push binding follows after the screen has closed, so it is awaited on its own.
        push.await(() -> PushServer.isBound(app.domain, LoginSteps.ACCOUNT));
        String signature = app.getSharedPreferences("netease_push", Context.MODE_PRIVATE).getString("signature", "");
        // The stored push signature is 64 characters and matches the accessToken in the first
        // reg_bind request PushServer received.
        assertEquals(64, signature.length());
        String bind = PushServer.received(app.domain + "/reg_bind").get(0);
        assertEquals(signature, new JSONObject(bind).getString("accessToken"));
    }

    @Test
    public void badInputWrongPasswordNoPlayerAndExpiredLogin() throws Exception {
        ActivityController<URSLoginActivity> controller = LoginSteps.open();
        URSLoginActivity screen = controller.get();
        LoginSteps.submit(screen, " ", "x");
        // Each malformed entry is checked right after submit, without await, so its toast is
        // raised on the spot.
        assertEquals("请输入正确的账号", ShadowToast.getTextOfLatestToast());
        LoginSteps.submit(screen, "player@", "x");
        assertEquals("请输入正确的账号", ShadowToast.getTextOfLatestToast());
        LoginSteps.submit(screen, "player", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        LoginSteps.submit(screen, LoginSteps.ACCOUNT, "qiannv2015");
        // A wrong password needs a server round trip, so its toast is awaited, and the screen
        // stays open for another attempt.
        push.await(() -> "登录失败：账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // an account without a player: its switches are stored, an earlier player is cleared
        PlayerBean earlier = new PlayerBean();
        earlier.playerId = "1";
        // A stored player is set up first, so the next login must actively clear it.
        PreferenceHelper.savePlayer(app, earlier);
        LoginSteps.submit(screen, "helper@126.com", "lantern88");
        push.await(screen::isFinishing);
        assertNull(PreferenceHelper.getPlayer(app));
        assertFalse(PreferenceHelper.getBooleanSetting(app, "notification_pc_queue"));

        // the session ends on the sign-in server; back on the login screen initaccount answers -1
        String token = AccountStore.getToken();
        // The session is ended through the SDK holder rather than LoginManager, and its end is
        // confirmed on PassportServer with the token read just before.
        LoginApiHolder.getInstance().logout();
        push.await(() -> PassportServer.account(token) == null);
        // Bringing the same screen back to the foreground makes it try again with the ended
        // session; the resulting toast is awaited.
        controller.pause().stop().restart().start().resume();
        push.await(() -> "登录失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerAndForgotPasswordOpenTheirPages() {
        URSLoginActivity screen = LoginSteps.open().get();
        // Each link starts a WebViewActivity, and page() reports the URL that screen loads.
        screen.findViewById(R.id.button_register).performClick();
        assertEquals("https://passport.example/reg/regClient.jsp", page(shadowOf(screen).getNextStartedActivity()));
        screen.findViewById(R.id.button_forget_password).performClick();
        assertEquals("http://reg.163.com/reg/reg_mob2_retake_pw.jsp", page(shadowOf(screen).getNextStartedActivity()));
    }

    @Test
    public void shareLoginShowsTheDevicesTicketsAndLogsInWithOne() throws Exception {
        // Device and Android ids are set before the first login, so both logins in this test see
        // the same device identifiers.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("861234567890123");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3a9f1c2b7d6e5f40");
        LoginSteps.logIn(push, LoginSteps.ACCOUNT, LoginSteps.PASSWORD);

        // With a login already done, reopening the login screen starts ShareLoginActivity
        // asynchronously, so the test waits until an intent has been started.
        ActivityController<URSLoginActivity> login = LoginSteps.open();
        push.await(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(ShareLoginActivity.class.getName(), intent.getComponent().getClassName());
        // The login screen is paused and stopped while the quick-login screen is in front, and
        // restarted once it closes.
        login.pause().stop();
        ShareLoginActivity share = Robolectric.buildActivity(ShareLoginActivity.class, intent).setup().get();
        assertEquals("快速登录", ((TextView) share.findViewById(R.id.top_bar_title)).getText().toString());
        ShareLoginWebView page = (ShareLoginWebView) share.findViewById(R.id.login_webview);
        // The page finish is signalled by hand through the shadow's client; the screen answers by
        // loading a dataready javascript call carrying the quoted tickets JSON from the intent
        // extra.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        String tickets = intent.getStringExtra("extra_tickets");
        assertEquals("javascript:dataready(" + JSONObject.quote(tickets) + ")", shadowOf(page).getLastLoadedUrl());

        JSONObject ticket = new JSONArray(tickets).getJSONObject(0);
        // The first ticket belongs to the account that logged in above.
        assertEquals(LoginSteps.ACCOUNT, ticket.getString("username"));
        // Builds the JSON-RPC 2.0 selectTicket call the page would send; params is itself a JSON
        // string that holds the ticket.
        String call = new JSONObject().put("jsonrpc", "2.0").put("id", 1).put("method", "selectTicket")
                .put("params", new JSONObject().put("ticket", ticket.getString("ticket")).toString()).toString();
        // The call reaches the app as a JS prompt whose message is the bridge URL followed by the
        // call Base64-encoded without line wraps; the result callback ignores the answer.
        shadowOf(page).getWebChromeClient().onJsPrompt(page, "", "yixinjsbridge://dispatch/"
                + Base64.encodeToString(call.getBytes(), Base64.NO_WRAP), "", new JsPromptResult(result -> { }));
        push.await(share::isFinishing);
        // Back on the login screen, the chosen ticket completes the login and the screen finishes
        // by itself.
        login.restart().start().resume();
        push.await(login.get()::isFinishing);
        // The quick login leaves the same state as a password login: auto-login is allowed and the
        // account is remembered.
        assertTrue(LoginManager.getInstance().canAutoLogin());
        assertEquals(LoginSteps.ACCOUNT, LoginManager.getInstance().getInitAccount());
    }

    /** The page the web screen opened by this intent loads. */
    private static String page(Intent intent) {
        // Builds and sets up the web screen from the intent, so that its web view has been told
        // which page to load.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
    }
}
