/*
 * Checks the update check and the raw HTTP task against the API at API, with StandIns started once
 * for the class. VersionActions.hold sets the release the server returns for PACKAGE and forget
 * removes it. check() runs UpdateChecker.checkUpdate as an installed version code 8, "1.0.4", then
 * polls the main looper until the listener has heard something. The tests cover the up-to-date,
 * newer-release and unknown-package answers, an ignored release on silent and manual checks, and
 * GET, form POST and unanswered requests through HttpRequestTask.
 */
package com.netease.mylibrary.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.netease.mylibrary.params.VersionInfo;
import com.netease.mylibrary.prefs.AppPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;
import standin.VersionActions;

@RunWith(RobolectricTestRunner.class)
public class NetTest {
    /**
     * Package name sent to the server, so each hold or forget must use this same value.
     */
    static final String PACKAGE = "com.netease.qiannvhelper";
    static final String API = "http://apps.example/app/api.php";

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    /** What a listener hears from checkUpdate(8, "1.0.4", manual), as TabHost and Settings ask. */
    static List<Object> check(boolean manual) throws InterruptedException {
        // Holds the message strings and offered VersionInfo objects in arrival order;
        // onRequestStart and onRequestFinished are not recorded.
        final List<Object> heard = new ArrayList<>();
        new UpdateChecker(RuntimeEnvironment.getApplication(), API, new UpdateListener() {
            public void onRequestFinished() {
            }

            public void onRequestStart() {
            }

            public void onMessage(String message) {
                heard.add(message);
            }

            public void onUpdateAvailable(VersionInfo info) {
                heard.add(info);
            }
        }).checkUpdate(8, "1.0.4", manual);
        // Polls every 20 ms for at most 10 s and stops at the first entry, so anything heard later
        // is not waited for; on a timeout the list comes back empty.
        for (long end = System.currentTimeMillis() + 10000; heard.isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return heard;
    }

    static VersionInfo offered(List<Object> heard) {
        // A single entry is required, so a message arriving instead of an offer fails here before
        // the cast.
        assertEquals(1, heard.size());
        return (VersionInfo) heard.get(0);
    }

    @Test
    public void newerReleaseIsOfferedElseNoNewAndServerErrorGivesItsMsg() throws Exception {
        VersionActions.hold(PACKAGE, 8, "1.0.4", "1.0.4", "now", "http://apps.example/a.apk", false);
        // The held code 8 equals the installed code 8, so a manual check reports the up-to-date
        // message and offers nothing.
        assertEquals("[已是最新版本]", check(true).toString());

        VersionActions.hold(PACKAGE, 9, "1.0.5", "1.0.5 版本", "新功能", "http://apps.example/b.apk", false);
        // Held code 9 is above 8, so it is offered; the offered info is also saved to AppPrefs
        // with the same URL.
        VersionInfo offered = offered(check(true));
        assertEquals(9, offered.versionCode);
        assertEquals("http://apps.example/b.apk", offered.url);
        assertEquals("http://apps.example/b.apk", AppPrefs.loadVersionInfo(RuntimeEnvironment.getApplication()).url);

        VersionActions.forget(PACKAGE);
        // After forget the server answers with an error, and its message, which includes the
        // package name, reaches the listener unchanged.
        assertEquals("[未知的应用：" + PACKAGE + "]", check(true).toString());
    }

    @Test
    public void ignoredReleaseIsNotOfferedAgainOnSilentCheck() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        VersionActions.hold(PACKAGE, 9, "1.0.5", "1.0.5 版本", "新功能", "http://apps.example/b.apk", false);
        // A silent check (manual false) still offers a newer release that has not been ignored.
        VersionInfo offered = offered(check(false));
        assertEquals(9, offered.versionCode);
        assertEquals(9, offered(check(false)).versionCode); // saved and offered without asking again

        // Saving the offer with ignore set is what the update dialog's negative button does.
        offered.ignore = true; // the Ignore button
        AppPrefs.saveVersionInfo(context, offered);
        assertEquals("[已是最新版本]", check(false).toString()); // checked today
        // Moves the stored last-check time two days back, so the next silent check no longer
        // counts as done today.
        context.getSharedPreferences("my_library_data", Context.MODE_PRIVATE).edit()
                .putLong("version_check_time", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)).commit();
        assertEquals("[已是最新版本]", check(false).toString()); // asked the server again
        // A manual check offers version 9 again even though it is marked ignored.
        assertEquals(9, offered(check(true)).versionCode);
    }

    @Test
    public void getAndFormPostReturnTheBodyAndNoAnswerGivesNull() throws Exception {
        VersionActions.hold(PACKAGE, 9, "1.0.5", "t", "c", "http://apps.example/b.apk", false);
        HttpRequestTask get = new HttpRequestTask();
        get.url = API + "?action=version&package_name=" + PACKAGE + "&version_code=9";
        // Version code 9 equals the held release, so the body has code 0 and nothing else.
        assertEquals("{\"code\":0}", get.execute().get(10, TimeUnit.SECONDS));

        HttpRequestTask post = new HttpRequestTask();
        post.url = API;
        post.params = new HashMap<String, String>();
        post.params.put("action", "version");
        post.params.put("package_name", PACKAGE);
        post.params.put("version_code", "8");
        // Version code 8 is older than the held 9, so the body starts with code 1 and carries the
        // release fields.
        assertTrue(post.execute().get(10, TimeUnit.SECONDS).toString().startsWith("{\"code\":1,"));

        HttpRequestTask none = new HttpRequestTask();
        none.url = "http://apps.example:81/app/api.php";
        // Nothing answers on port 81, so the result is null and responseCode stays at -1.
        assertNull(none.execute().get(10, TimeUnit.SECONDS));
        assertEquals(-1, none.responseCode);
    }
}
