/*
 * Calls ServiceManager's push jobs as the app would and lets PushServer answer them, with StandIns
 * started once for the class. Each test gets a new PushHarness in setUp, which gives it a new
 * ServiceManager, and closes it in tearDown. await() runs the harness loop, which hands started
 * service intents to the push service and runs the main looper until a condition holds. Recorders
 * collect events from the handlers, and a test waits until one is non-empty before it checks the
 * first event. It then inspects what PushServer received, the broadcasts delivered, and the alarms
 * in the shadow AlarmManager.
 */
package com.netease.pushservice.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.netease.pushservice.event.Event;
import com.netease.pushservice.event.EventHandler;
import com.netease.pushservice.event.EventType;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import standin.PushServer;
import standin.StandIns;

/** The push jobs, called as PushApplication calls ServiceManager, with the push server stand-in answering. */
@RunWith(RobolectricTestRunner.class)
public class ServiceManagerTest {
    /**
     * Account that bind() binds and that the specify push is addressed to.
     */
    private static final String ACCOUNT = "player@163.com";
    private PushHarness push;
    private Application app;
    private ServiceManager manager;
    /**
     * Read from the NETEASE_DOMAIN property; server topics, such as domain + "/register", and
     * broadcast actions, such as domain + "_G7", are built from it.
     */
    private String domain;

    /**
     * Stores each event it is given in a thread-safe list, so the test thread can poll the list
     * while events are added.
     */
    private static final class Recorder implements EventHandler {
        final List<Event> events = new CopyOnWriteArrayList<>();

        @Override
        public void processEvent(Event event) {
            events.add(event);
        }
    }

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    @Before
    public void setUp() throws Exception {
        // A new harness per test means no connection, registration or service carries over between
        // tests.
        push = new PushHarness();
        app = push.app;
        manager = push.manager;
        domain = manager.getProperty("NETEASE_DOMAIN");
    }

    @After
    public void tearDown() throws InterruptedException {
        push.close();
    }

    @Test
    public void startServiceConnectsAndBinds() throws Exception {
        Recorder connect = new Recorder();
        manager.addEventHandler(app, EventType.SERVICE_CONNECT, connect);
        // Counts the server's connections first, so the assert can require exactly one new
        // connection.
        int before = PushServer.connections();
        manager.startService(app);
        // manager.service is set once the service is up, which is the point the test waits for.
        await(() -> manager.service != null);
        assertEquals(before + 1, PushServer.connections());
        assertTrue(connect.events.get(0).isSuccess());
        assertTrue(manager.service.isConnected());
    }

    @Test
    public void registerSucceedsThenReportsAlreadyRegistered() throws Exception {
        Recorder first = register();
        assertTrue(first.events.get(0).isSuccess());
        String request = last(domain + "/register");
        // The register request carries the product key as userKey; it equals the
        // NETEASE_PRODUCT_KEY property that register() sent.
        assertEquals("YOUR_PUSH_PRODUCT_KEY", new JSONObject(request).getString("userKey"));

        Recorder second = new Recorder();
        // A second register for the same domain and key fails, with error type 440.
        manager.register(app, domain, "YOUR_PUSH_PRODUCT_KEY", "1.0.4", null, second);
        await(() -> !second.events.isEmpty());
        assertFalse(second.events.get(0).isSuccess());
        assertEquals(440, second.events.get(0).getError().getErrorType());
    }

    @Test
    public void boundAccountGetsSpecifyPushAndAcksIt() throws Exception {
        register();
        bind();
        List<Intent> pushes = new CopyOnWriteArrayList<>();
        // Receives the app's own push broadcasts on the domain + "_G7" action.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushes.add(intent);
            }
        }, new IntentFilter(domain + "_G7"));
        // another installed app, without the push permission, listening for the same action
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        List<Intent> otherApp = new CopyOnWriteArrayList<>();
        // Registered through another package's context on the same action; it must hear nothing.
        app.createPackageContext(other.packageName, 0).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                otherApp.add(intent);
            }
        }, new IntentFilter(domain + "_G7"));

        // Asks the server to push to ACCOUNT; the call must return true.
        assertTrue(PushServer.specify(domain, ACCOUNT, "Queue", "{\"type\":\"queue\",\"des\":\"Your turn\"}"));
        await(() -> !pushes.isEmpty());
        assertEquals(domain + "/specify", pushes.get(0).getStringExtra("topic"));
        // The message extra is a JSON array, and its first item holds user, the nested message
        // with alert, and msgId.
        String message = pushes.get(0).getStringExtra("message");
        JSONObject push = new JSONArray(message).getJSONObject(0);
        assertEquals(ACCOUNT, push.getString("user"));
        assertEquals("Queue", push.getJSONObject("message").getString("alert"));
        assertTrue(otherApp.isEmpty());

        // Acks with the raw message string, and the server must then receive an ack whose msgIds
        // starts with that item's msgId.
        manager.ackMessage(app, domain, message);
        await(() -> !PushServer.received(domain + "/ack").isEmpty());
        JSONObject ack = new JSONObject(last(domain + "/ack"));
        assertEquals(push.getString("msgId"), ack.getJSONArray("msgIds").getString(0));
    }

    @Test
    public void reportInfoAndCancelBindReachTheServer() throws Exception {
        register();
        Recorder mask = new Recorder();
        // Reports a mask of "5", which must reach the server's reportInfo topic as the string "5".
        manager.reportInfo(app, domain, Collections.singletonMap("mask", "5"), mask);
        await(() -> !mask.events.isEmpty());
        assertTrue(mask.events.get(0).isSuccess());
        assertEquals("5", new JSONObject(last(domain + "/reportInfo")).getString("mask"));

        bind();
        Recorder cancel = new Recorder();
        // Cancelling the bind of ACCOUNT must succeed and leave the server with no binding for it.
        manager.cancelBind(app, domain, ACCOUNT, cancel);
        await(() -> !cancel.events.isEmpty());
        assertTrue(cancel.events.get(0).isSuccess());
        assertFalse(PushServer.isBound(domain, ACCOUNT));
    }

    @Test
    public void heartbeatGetsPongAndLostConnectionIsReconnected() throws Exception {
        manager.startService(app);
        await(() -> manager.service != null);
        int pings = PushServer.received("ping").size();
        // Firing the heartbeat alarm by hand sends one ping; the count taken before lets the wait
        // require exactly one more.
        shadowOf(alarmManager()).fireAlarm(alarm("com.netease.pomelo.heartbeat_G7"));
        // the pong cancels the heartbeat's timeout alarm; the next heartbeat is set
        await(() -> PushServer.received("ping").size() == pings + 1
                && alarm("com.netease.pomelo.heartbeat.timeout_G7") == null
                && alarm("com.netease.pomelo.heartbeat_G7") != null);

        int before = PushServer.connections();
        // Closing the server's clients must make the service mark itself disconnected and schedule
        // a reconnect alarm.
        PushServer.dropClients();
        await(() -> alarm("com.netease.pomelo.reconnect_G7") != null);
        assertFalse(manager.service.isConnected());
        // a call made while disconnected waits for the reconnection
        Recorder mask = new Recorder();
        manager.reportInfo(app, domain, Collections.singletonMap("mask", "1"), mask);
        shadowOf(alarmManager()).fireAlarm(alarm("com.netease.pomelo.reconnect_G7"));
        // The reconnect alarm must open exactly one new connection, and the report made while
        // disconnected must then succeed.
        await(() -> PushServer.connections() == before + 1 && !mask.events.isEmpty());
        assertTrue(mask.events.get(0).isSuccess());
    }

    /** Starts the service and registers, as PushApplication.start does. */
    private Recorder register() throws Exception {
        Recorder recorder = new Recorder();
        manager.startService(app);
        manager.register(app, domain, manager.getProperty("NETEASE_PRODUCT_KEY"),
                manager.getProperty("NETEASE_PRODUCT_VERSION"), null, recorder);
        await(() -> !recorder.events.isEmpty());
        return recorder;
    }

    /** Binds ACCOUNT, as PushApplication.bindAccount does once it has a signature. */
    private void bind() throws Exception {
        Recorder recorder = new Recorder();
        // The signature, nonce and timestamp are fixed strings, since the test server does not
        // need them to be real.
        manager.bindAccount(app, ACCOUNT, domain, manager.getProperty("NETEASE_PRODUCT_KEY"),
                manager.getProperty("NETEASE_PRODUCT_VERSION"), "signature", "nonce", "1700000000", false, null, recorder);
        await(() -> !recorder.events.isEmpty());
        assertTrue(recorder.events.get(0).isSuccess());
        assertTrue(PushServer.isBound(domain, ACCOUNT));
    }

    /**
     * Latest payload the server received on a topic; it throws if none has arrived, so callers
     * wait first.
     */
    private String last(String topic) {
        List<String> payloads = PushServer.received(topic);
        return payloads.get(payloads.size() - 1);
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Finds the first scheduled alarm whose PendingIntent's saved intent has the given extra key;
     * null means no such alarm is set, which is how a cancelled alarm is detected.
     */
    private ScheduledAlarm alarm(String key) {
        for (ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms())
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra(key))
                return alarm;
        return null;
    }

    /**
     * Delegates to the harness, so started push-service intents are delivered while the test
     * waits, within its 20 s limit.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        push.await(done);
    }
}
