package com.netease.qiannvhelper;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric with the stand-ins running (AppSession) and prints what it
 * shows: {@code mvn -q test-compile exec:java}. The JVM settings (hosts file, trust store) come from
 * the exec plugin's configuration in pom.xml, the native library path from .mvn/jvm.config.
 */
public class RunApp {
    public static void main(String[] args) {
        // The hosts file is read when this JVM first looks up a name: if Maven did so before (a run
        // that downloads), the app's hosts would be looked up for real, so stop.
        InetAddress address;
        try {
            address = InetAddress.getByName("api.example");
        } catch (UnknownHostException e) {
            address = null;
        }
        if (address == null || !address.isLoopbackAddress()) {
            System.out.println("RunApp: the hosts file is not in effect (names were looked up before); run it again");
            System.exit(1);
        }
        Result result = JUnitCore.runClasses(AppSession.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.out.println("RunApp: ran " + result.getRunCount() + ", failed " + result.getFailureCount());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
