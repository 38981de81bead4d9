/*
 * Checks that MyApplication.onCreate does its full start-up only in the main process. Started in
 * the process named with the ":push" suffix, it leaves the playback dispatcher and domain null and
 * adds no receiver; started in the process named like the package, it becomes the instance, adds
 * one receiver for the login-success action and loads the stored login and push values. start
 * makes the current pid appear under a chosen process name, then attaches the running app's base
 * context to a new MyApplication by reflection before calling onCreate.
 */
package com.netease.qiannvhelper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Process;

import com.netease.login.LoginManager;
import com.netease.login.LoginSteps;
import com.netease.loginapi.AccountStore;

import java.lang.reflect.Method;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    private final MyApplication running = (MyApplication) RuntimeEnvironment.getApplication();
    private final Intent loginSuccess = new Intent("com.netease.qiannv.LoginSuccessfully");

    @Test
    public void startInTheMainProcessLoadsLoginAndPushStateAndRegistersReceiverAndDispatcher() throws Exception {
        // Stored state for start-up to read: the username, the has_init_account flag in
        // login_data, and the push account, signature, nonce and expire time in netease_push.
        LoginSteps.freshInstall().close();
        AccountStore.setUsername("player");
        running.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit().putBoolean("has_init_account", true).commit();
        running.getSharedPreferences("netease_push", Context.MODE_PRIVATE).edit().putString("account", "player@163.com")
                .putString("signature", "5a3c").putString("nonce", "n1").putString("expire_time", "1700000000").commit();

        MyApplication other = start("com.netease.qiannvhelper:push");
        assertNull(other.getPlaybackDispatcher());
        assertNull(other.domain);
        assertEquals(1, shadowOf(running).getReceiversForIntent(loginSuccess).size()); // the running app's

        MyApplication started = start("com.netease.qiannvhelper");
        assertSame(started, MyApplication.getInstance());
        assertNotNull(started.getPlaybackDispatcher());
        // The running app already had one receiver, so two means the main-process start added
        // exactly one.
        assertEquals(2, shadowOf(running).getReceiversForIntent(loginSuccess).size());
        assertEquals("player@163.com", LoginManager.getInstance().getInitAccount());
        assertEquals("qiannvhelper.example", started.domain);
        assertEquals("YOUR_PUSH_PRODUCT_KEY", started.productKey);
        assertEquals("player@163.com", started.account);
        assertEquals("5a3c", started.signature);
        assertEquals(BindState.No, started.bindState);
    }

    /** The app started anew in a process of this name, on the stored state. */
    private MyApplication start(String processName) throws Exception {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pid = Process.myPid();
        process.processName = processName;
        // A single running process with this pid and name is all the ActivityManager shadow
        // reports, so the process-name check inside onCreate sees only it.
        shadowOf((ActivityManager) running.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        MyApplication app = new MyApplication();
        // attachBaseContext is protected on ContextWrapper, so reflection is used to give the new
        // object the running app's base context before onCreate.
        Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, running.getBaseContext());
        app.onCreate();
        return app;
    }
}
