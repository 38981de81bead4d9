/*
 * Checks that logout undoes what a login leaves behind, running against PassportServer and
 * PushServer, which StandIns starts once per class. Each test gets a fresh install and push
 * harness in @Before, closed in @After. The test logs in, waits for the push binding and stores a
 * queue and queue status. It then logs out, waits until both the sign-in session and the push
 * binding are gone, and checks the local state.
 */
package com.netease.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.netease.loginapi.AccountStore;
import com.netease.pushservice.core.PushHarness;
import com.netease.qiannvhelper.app.MyApplication;
import com.netease.qiannvhelper.bean.QueueBean;
import com.netease.qiannvhelper.prefs.PreferenceHelper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PassportServer;
import standin.PushServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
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
    public void logoutDropsTokenPlayerQueueAndPushAccount() throws Exception {
        LoginSteps.logIn(push, LoginSteps.ACCOUNT, LoginSteps.PASSWORD);
        // The binding follows the login asynchronously, so it is awaited before logout; otherwise
        // the later not-bound check could pass without logout doing anything.
        push.await(() -> PushServer.isBound(app.domain, LoginSteps.ACCOUNT));
        QueueBean queue = new QueueBean();
        queue.id = "7";
        PreferenceHelper.saveQueue(app, queue);
        PreferenceHelper.saveQueueStatus(app, 2);
        // The token is read before logout so that PassportServer can be asked about this session
        // afterwards.
        String token = AccountStore.getToken();

        LoginManager.getInstance().logout();
        // Logout's server calls complete asynchronously; await keeps the main looper and the push
        // service running until both conditions hold.
        push.await(() -> PassportServer.account(token) == null && !PushServer.isBound(app.domain, LoginSteps.ACCOUNT));
        assertFalse(LoginManager.getInstance().canAutoLogin());
        assertEquals("", LoginManager.getInstance().getInitAccount());
        assertNull(PreferenceHelper.getPlayer(app));
        // A cleared queue reads back as an object with id "??" and status 0, not as null.
        assertEquals("??", PreferenceHelper.getQueue(app).id);
        assertEquals(0, PreferenceHelper.getQueueStatus(app));
        // The push client's stored account is emptied too.
        assertEquals("", app.getSharedPreferences("netease_push", 0).getString("account", ""));
    }
}
