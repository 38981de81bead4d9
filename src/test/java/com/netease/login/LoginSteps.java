package com.netease.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.netease.loginapi.AccountStore;
import com.netease.loginapi.LoginApiHolder;
import com.netease.pushservice.core.PushHarness;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.Waits;
import com.netease.qiannvhelper.app.MyApplication;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: puts the app in the logged-in state the way a user gets there, against the
 * stand-ins (started with standin.StandIns). ACCOUNT has a bound player on the app-server stand-in
 * (stubs/data/accounts.json; standin.CoreActions.bindPlayer / unbindPlayer change that).
 */
public final class LoginSteps {
    public static final String ACCOUNT = "player@163.com";
    public static final String PASSWORD = "qiannv2016";

    private LoginSteps() {
    }

    /**
     * A fresh install on this test's application, as MyApplication.onCreate set it up: the sign-in
     * SDK (LoginApiHolder keeps one instance per JVM, holding an earlier test's context) and the
     * push client (a fresh ServiceManager, one per process too). Call in @Before and close() the
     * harness in @After; its await() runs the main looper and the push service.
     */
    public static PushHarness freshInstall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Field instance = LoginApiHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        LoginManager.getInstance().init(app);
        PushHarness push = new PushHarness();
        ((MyApplication) app).pushManager = push.manager;
        return push;
    }

    /** The login screen, opened from a screen as the app opens it (LoginManager.startLogin). */
    public static ActivityController<URSLoginActivity> open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        LoginManager.startLogin(caller);
        return Robolectric.buildActivity(URSLoginActivity.class, shadowOf(caller).getNextStartedActivity()).setup();
    }

    /**
     * Waits, as a user does, until the screen's own set-up of the sign-in SDK is done (it asks for
     * an id and key on a fresh install: a Login tap during that asks a second time, and the two
     * answers may store a mixed id and key), then types account and password and taps Login.
     */
    public static void submit(URSLoginActivity screen, String account, String password) throws InterruptedException {
        Waits.until(() -> !AccountStore.isAccountMissing());
        ((TextView) screen.findViewById(R.id.auto_complete_text_view_account)).setText(account);
        ((TextView) screen.findViewById(R.id.edit_text_password)).setText(password);
        screen.findViewById(R.id.button_login).performClick();
    }

    /**
     * Signs in as a user does (open, type, tap Login) and waits until the screen has closed: the
     * sign-in server gave a token, initaccount stored the player and settings, LoginSuccessfully went
     * out. The screen is destroyed. The push binding (getappinfo, bindAccount) follows while
     * push.await runs: wait for PushServer.isBound(app.domain, account) where a test needs it.
     */
    public static void logIn(PushHarness push, String account, String password) throws InterruptedException {
        ActivityController<URSLoginActivity> screen = open();
        submit(screen.get(), account, password);
        push.await(screen.get()::isFinishing);
        screen.pause().stop().destroy();
    }
}
