/*
 * Drives the sign-in web screen end to end: after a fresh install and a login, URSWebViewActivity
 * is opened the way the app opens it. Its first load must be the ticket-login address, and
 * requesting that address must redirect to the page that was asked for. Broadcasts handed to the
 * screen's receivers then reload another page or send the user to URSLoginActivity with auto-login
 * off. StandIns runs once per class, and each test gets its own PushHarness from LoginSteps,
 * closed after it.
 */
package com.netease.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.webkit.WebView;

import com.netease.pushservice.core.PushHarness;
import com.netease.qiannvhelper.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class URSWebViewActivityTest {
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
    public void pageOpensSignedInThenReloadsOrSendsToLogin() throws Exception {
        LoginSteps.logIn(push, LoginSteps.ACCOUNT, LoginSteps.PASSWORD);
        // A plain host activity whose only job is to let the intent built by
        // URSWebViewActivity.start be read back from its shadow and used to build the screen.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        URSWebViewActivity.start(home, "http://forum.example/a", "论坛");
        URSWebViewActivity screen = Robolectric.buildActivity(URSWebViewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Waits through push.await until findViewById finds the web view, and only then reads its
        // last loaded URL.
        push.await(() -> screen.findViewById(R.id.web_view) != null);
        WebView web = (WebView) screen.findViewById(R.id.web_view);
        String page = shadowOf(web).getLastLoadedUrl();
        // Only the part up to and including the first '=' is compared, so the ticket value may
        // differ from run to run; with no '=' at all, indexOf gives -1, the substring is empty and
        // the assertion fails instead of throwing.
        assertEquals("https://reg.163.com/services/ticketlogin?ticket=", page.substring(0, page.indexOf('=') + 1));
        // the sign-in server takes the ticket and sends the web view on to the page
        HttpURLConnection ticketLogin = (HttpURLConnection) new URL(page).openConnection();
        // Without this the connection would follow the 302 itself, and the status and Location of
        // the sign-in reply could not be checked.
        ticketLogin.setInstanceFollowRedirects(false);
        assertEquals(302, ticketLogin.getResponseCode());
        assertEquals("http://forum.example/a", ticketLogin.getHeaderField("Location"));

        broadcast(screen, new Intent("com.netease.action.WebViewAction").putExtra("action", "clear_history")
                .putExtra("url", "http://forum.example/b"));
        assertEquals("http://forum.example/b", shadowOf(web).getLastLoadedUrl());
        broadcast(screen, new Intent("com.netease.action.WebViewAction").putExtra("action", "go_to_login"));
        assertEquals(URSLoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LoginManager.getInstance().canAutoLogin());
    }

    /** As Android hands a broadcast to a receiver an activity registered: with the activity as context. */
    private static void broadcast(Activity screen, Intent intent) {
        // The receivers come from the application's shadow and are called directly on this thread,
        // so each broadcast's effect is in place when the next assertion runs.
        for (BroadcastReceiver receiver : shadowOf(screen.getApplication()).getReceiversForIntent(intent))
            receiver.onReceive(screen, intent);
    }
}
