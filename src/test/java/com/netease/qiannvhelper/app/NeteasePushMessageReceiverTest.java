/*
 * Tests how the app handles push messages. A specify message sent through PushServer after login
 * shows a notification and is acknowledged, and a tap opens the page its JSON content names.
 * Broadcasts fed in directly show that only the stored account's specify messages notify and that
 * each content type starts its own screen. receive builds the broadcast on app.domain + "_G7" with
 * a topic and a JSON array of messages; tap sends the notification action with key_content and
 * returns what it started, or null.
 */
package com.netease.qiannvhelper.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.login.LoginSteps;
import com.netease.mylibrary.WebViewActivity;
import com.netease.pushservice.core.PushHarness;
import com.netease.qiannvhelper.TabHostActivity;
import com.netease.qiannvhelper.TrackingActivity;

import java.net.URLEncoder;
import java.util.Collections;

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

import standin.PushServer;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class NeteasePushMessageReceiverTest {
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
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
    public void specifyPushShowsNotificationIsAckedAndTapOpensItsPage() throws Exception {
        LoginSteps.logIn(push, LoginSteps.ACCOUNT, LoginSteps.PASSWORD);
        // The test waits until PushServer reports the account bound for app.domain before it sends
        // the message.
        push.await(() -> PushServer.isBound(app.domain, LoginSteps.ACCOUNT));
        // The url goes in URL-encoded, and the end of the test expects it decoded in the started
        // screen's url extra.
        String content = new JSONObject().put("type", "web").put("title", "活动").put("des", "新活动开始了")
                .put("url", URLEncoder.encode("http://forum.example/event?id=1", "UTF-8")).toString();
        assertTrue(PushServer.specify(app.domain, LoginSteps.ACCOUNT, "倩女助手", content));
        // Waits for both the notification and a message received on the domain's /ack topic.
        push.await(() -> shadowOf(notifications).size() == 1 && !PushServer.received(app.domain + "/ack").isEmpty());
        // a newer notification waiting beside it: each opens its own content
        assertTrue(PushServer.specify(app.domain, LoginSteps.ACCOUNT, "倩女助手", "{\"type\":\"app\",\"des\":\"服务器维护\"}"));
        push.await(() -> shadowOf(notifications).size() == 2);
        Notification shown = null;
        // The two notifications are told apart by content text, so the order getAllNotifications
        // returns does not matter.
        for (Notification notification : shadowOf(notifications).getAllNotifications())
            if ("新活动开始了".equals(shadowOf(notification).getContentText().toString()))
                shown = notification;
        assertEquals("倩女助手", shadowOf(shown).getContentTitle());
        assertEquals("新活动开始了", shadowOf(shown).getContentText());

        // Earlier starts are cleared so the next started activity can only come from sending this
        // notification's content intent.
        shadowOf(app).clearNextStartedActivities();
        shown.contentIntent.send();
        push.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("http://forum.example/event?id=1", opened.getStringExtra("url"));
        assertEquals("活动", opened.getStringExtra("title"));
    }

    @Test
    public void onlyTheBoundUsersSpecifyShowsAndEachContentTypeOpensItsScreen() throws Exception {
        app.getSharedPreferences("netease_push", Context.MODE_PRIVATE).edit().putString("account", "a@163.com").commit();
        receive("specify", "b@163.com", "{\"type\":\"queue\"}");
        assertEquals(0, shadowOf(notifications).size());
        receive("specify", "a@163.com", "{\"type\":\"queue\"}");
        receive("broadcast", null, "{\"type\":\"queue\"}");
        assertEquals(2, shadowOf(notifications).size());

        // nothing of the app running: a new task
        Intent task = tap("{\"type\":\"activity\",\"name\":\"task\"}");
        // With no running task listed, the activity type gives TabHostActivity with the name as
        // activity_name and flags equal to FLAG_ACTIVITY_NEW_TASK alone.
        assertEquals(TabHostActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("task", task.getStringExtra("activity_name"));
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, task.getFlags());
        // a screen of the app in front: it is brought back with the message
        Robolectric.buildActivity(TrackingActivity.class).setup().get();
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(app, TrackingActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(front));
        Intent message = tap("{\"type\":\"app\",\"des\":\"服务器维护\"}");
        assertEquals(TrackingActivity.class.getName(), message.getComponent().getClassName());
        assertEquals("服务器维护", message.getStringExtra("app_msg"));
        assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, message.getFlags());
        // The queue type starts a screen with activity_name "queue"; the unknown "video" type
        // starts nothing, so getNextStartedActivity returns null.
        assertEquals("queue", tap("{\"type\":\"queue\",\"des\":\"到你了\"}").getStringExtra("activity_name"));
        assertNull(tap("{\"type\":\"video\"}")); // a type this version does not know opens nothing
    }

    /** What the push service broadcasts for one message on a topic. */
    private void receive(String type, String user, String content) throws Exception {
        JSONObject message = new JSONObject().put("alert", "倩女助手").put("content", content);
        // A null user, as a broadcast passes, leaves the user key out, since JSONObject.put with a
        // null value removes the key.
        app.sendBroadcast(new Intent(app.domain + "_G7").putExtra("topic", app.domain + "/" + type).putExtra("message",
                new JSONArray().put(new JSONObject().put("msgId", "1").put("user", user).put("message", message)).toString()));
        // Idling runs the receiver on the main looper, so notifications are there when the caller
        // counts them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen a tap on a notification with this content starts. */
    private Intent tap(String content) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        // Starts are cleared first so the returned intent can only come from this broadcast.
        app.sendBroadcast(new Intent("com.netease.tongren.action.NOTIFICATION").putExtra("key_content", content));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
