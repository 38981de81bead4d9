package com.netease.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.netease.pushservice.core.PushHarness;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.app.MyApplication;
import com.netease.qiannvhelper.prefs.PreferenceHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
    public void close() {
        push.close();
    }

    @Test
    public void rightPasswordLogsInStoresPlayerAndBindsPush() throws Exception {
        URSLoginActivity screen = LoginSteps.open().get();
        AutoCompleteTextView account = (AutoCompleteTextView) screen.findViewById(R.id.auto_complete_text_view_account);
        account.setText("player");
        ListAdapter suggestions = account.getAdapter();
        push.await(() -> suggestions.getCount() == 12);
        assertEquals("player@163.com", suggestions.getItem(0));

        LoginSteps.submit(screen, LoginSteps.ACCOUNT, LoginSteps.PASSWORD);
        push.await(screen::isFinishing);
        assertEquals("云中客", PreferenceHelper.getPlayer(app).name);
        assertTrue(PreferenceHelper.getBooleanSetting(app, "notification_queue"));
        assertFalse(PreferenceHelper.getBooleanSetting(app, "notification_game"));
        assertTrue(LoginManager.getInstance().canAutoLogin());

        push.await(() -> PushServer.isBound(app.domain, LoginSteps.ACCOUNT));
        String signature = app.getSharedPreferences("netease_push", Context.MODE_PRIVATE).getString("signature", "");
        assertEquals(64, signature.length());
        String bind = PushServer.received(app.domain + "/reg_bind").get(0);
        assertEquals(signature, new JSONObject(bind).getString("accessToken"));
    }
}
