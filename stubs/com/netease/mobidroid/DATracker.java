// Stand-in for the analytics SDK's DATracker (served by no registry): keeps what the app reports
// in memory, so it can be read back, and sends nothing.
package com.netease.mobidroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DATracker {

    private static final DATracker instance = new DATracker();

    public String appKey;
    public String appVersion;
    public String channel;
    public String user;
    public boolean paused;
    public final List<String> events = new ArrayList<String>();

    public static void enableTracker(Context context, String appKey, String appVersion, String channel) {
        instance.appKey = appKey;
        instance.appVersion = appVersion;
        instance.channel = channel;
    }

    public static DATracker getInstance() {
        return instance;
    }

    public void close() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void trackEvent(String event) {
        events.add(event);
    }

    public void loginUser(String user) {
        this.user = user;
    }
}
