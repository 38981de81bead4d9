/*
 * Application subclass that adds login, playback and crash-report setup on top of the push setup
 * it inherits. All of that runs only in the main process. It also exposes a static instance, a
 * lazily created player engine, a playback listener registry and a weakly held current activity.
 */
package com.netease.qiannvhelper.app;

import android.content.IntentFilter;

import com.netease.login.LoginManager;
import com.netease.mylibrary.net.NetUtils;
import com.netease.nis.bugrpt.CrashHandler;
import com.netease.qiannvhelper.TrackingActivity;
import com.netease.qiannvhelper.callback.ProgressListener;
import com.netease.qiannvhelper.util.LocalPlayerEngine;
import com.netease.qiannvhelper.util.PlaybackDispatcher;
import com.netease.qiannvhelper.util.PlayerEngine;

import java.lang.ref.WeakReference;

public class MyApplication extends PushApplication {
    /**
     * A weak reference, so holding the activity here does not keep it alive; it may read back as
     * null once the activity is collected.
     */
    private WeakReference activityRef;

    private PlaybackDispatcher registry;

    private LoginReceiver loginReceiver;

    private static MyApplication instance;
    public static MyApplication getInstance() {return instance; }

    private PlayerEngine playerEngine;
    /**
     * Created on the first call and reused after that.
     */
    public PlayerEngine getPlayerEngine() { if (playerEngine == null) {playerEngine = new PlayerEngine(this); } return playerEngine; }

    public void setLocalPlayerEngine(LocalPlayerEngine engine) { this.getPlayerEngine().setEngine(engine); }

    public void setActivity(TrackingActivity activity) { activityRef = new WeakReference(activity); }

    public PlaybackDispatcher getPlaybackDispatcher() { return registry; }

    /**
     * Listeners go into one of the registry's two maps, keyed by name, so a second registration
     * under the same key in the same map replaces the first. The registry only exists after
     * onCreate has run in the main process.
     */
    public void registerListener(String key, ProgressListener listener, boolean isTemporary) {
        if (isTemporary) {
            registry.playbackCallbacks.put(key, listener);
        } else {
            registry.extraCallbacks.put(key, listener);
        }
    }

    public TrackingActivity getTrackingActivity() {
        return activityRef == null ? null : ((TrackingActivity) activityRef.get());
    }

    @Override
    public void onCreate() {
        // only initialise in the app's main process
        if (!NetUtils.isProcessNamed(this, "com.netease.qiannvhelper")) {
            // In any other process this returns before super.onCreate, so push setup, the static
            // instance and the registry are never set there.
            return;
        }
        super.onCreate();
        instance = this;
        LoginManager.getInstance().init(this);
        loginReceiver = new LoginReceiver(this);
        // Every login-success broadcast hands the new account to the push binding flow.
        registerReceiver(loginReceiver, new IntentFilter("com.netease.qiannv.LoginSuccessfully"));

        registry = new PlaybackDispatcher(this);

        CrashHandler.init(getApplicationContext());
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceiver(loginReceiver);
    }
}
