package com.netease.qiannvhelper;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the app under Robolectric with the stand-ins running (AppSession) and prints what it
 * shows: {@code mvn -q test-compile exec:exec}. The JVM settings (hosts file, trust store, native
 * library path) are given to this JVM at its start by the exec plugin's configuration in pom.xml.
 */
public class RunApp {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppSession.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.out.println("RunApp: ran " + result.getRunCount() + ", failed " + result.getFailureCount());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
