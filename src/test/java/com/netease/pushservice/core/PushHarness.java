package com.netease.pushservice.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Test helper: runs the push service under Robolectric as Android would. Robolectric starts no
 * service by itself, so await() hands each started push-service intent to the service (the first
 * creates it, running and bindable) while it runs the main looper. Make one in @Before (it gives
 * the test a fresh ServiceManager, which is one per process) and close() it in @After.
 */
public final class PushHarness {
    public final Application app = RuntimeEnvironment.getApplication();
    /** A fresh ServiceManager, set up on the test's application. */
    public final ServiceManager manager;
    /** Started service intents that were not for the push service, oldest first. */
    public final List<Intent> otherServices = new CopyOnWriteArrayList<>();
    private ServiceController<NetEasePushMessageService_V1> controller;
    private int startId;

    public PushHarness() throws Exception {
        Field instance = ServiceManager.class.getDeclaredField("serviceManager");
        instance.setAccessible(true);
        instance.set(null, null);
        manager = ServiceManager.getInstance();
        manager.init(app);
    }

    /** The running push service, or null before the first start. */
    public NetEasePushMessageService_V1 service() {
        return controller == null ? null : controller.get();
    }

    /**
     * Destroys the service, once its connection is up if one comes within 5 s (closing one that is
     * half made stalls for 30 s; a service started only to ack never connects).
     */
    public void close() throws InterruptedException {
        if (controller == null)
            return;
        long deadline = System.currentTimeMillis() + 5000;
        while (!controller.get().isConnected() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        controller.destroy();
    }

    /** Runs the main looper and hands started service intents to the service until done (20 s at most). */
    public void await(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                if (isPush(intent))
                    deliver(intent);
                else
                    otherServices.add(intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static boolean isPush(Intent intent) {
        return intent.getComponent() != null ? Constants.MESSAGE_CLASS.equals(intent.getComponent().getClassName())
                : String.valueOf(intent.getAction()).startsWith("netease.pomelo.push.dl.new.messageservice_V");
    }

    /** As Android does: the first intent creates the service (running, bindable); each one is handed to it. */
    private void deliver(Intent intent) {
        if (controller == null) {
            controller = Robolectric.buildService(NetEasePushMessageService_V1.class).create();
            ComponentName name = new ComponentName(app, NetEasePushMessageService_V1.class);
            shadowOf(app).setComponentNameAndServiceForBindService(name, controller.get().onBind(intent));
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = name;
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(Collections.singletonList(running));
        }
        controller.withIntent(intent).startCommand(0, ++startId);
    }
}
