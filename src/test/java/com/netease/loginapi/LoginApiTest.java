/*
 * Exercises the sign-in SDK through LoginApiHolder and LoginApi. Each test calls start to
 * initialize an instance with a client private key and then sends requests whose methods return
 * request ids. await matches each id to the arg2 of a message the registered handler collected.
 * forgetApi wipes the stored preferences and the holder's static instance before and after every
 * test, so no id, key or token carries over. The tests cover init with a known and an unknown key,
 * password login, a login queued behind init, device tickets, logout, third-party exchanges and
 * the share-login page driven over its prompt bridge.
 */
package com.netease.loginapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.netease.loginapi.ui.LoginCallback;
import com.netease.loginapi.ui.ShareLoginWebView;
import com.netease.loginapi.util.Md5Util;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.Security;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWebView;

import standin.StandIns;

/** The sign-in SDK as the app calls it (LoginApiHolder / LoginApi), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginApiTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write, so await can loop over the list while the handler appends to it without a
     * ConcurrentModificationException; JUnit's new instance per test starts it empty.
     */
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    /** Held here: LoginApi keeps its handlers weakly. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Stores a copy, because the looper recycles the dispatched Message once handleMessage
            // returns and its fields would then be reused.
            messages.add(Message.obtain(msg));
        }
    };
    private LoginApi api;

    @BeforeClass
    public static void startStandIns() throws Exception {
        StandIns.start();
    }

    @AfterClass
    public static void stopStandIns() {
        StandIns.stop();
    }

    /**
     * LoginApiHolder keeps one instance per process; each test is a fresh install (the app's
     * onCreate has already stored its product and keys: they go too).
     */
    @Before
    @After
    public void forgetApi() throws Exception {
        // commit writes at once rather than in the background, so the next initialize finds the
        // preferences already empty.
        context.getSharedPreferences("NELoginConfig", 0).edit().clear().commit();
        Field instance = LoginApiHolder.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void initMobAppStoresTheSignedIdAndKeyEncrypted() {
        start(setting("login_client_private_key"));
        // newer platforms refuse the BC provider's RSA
        Provider bc = Security.getProvider("BC");
        Security.removeProvider("BC");
        try {
            assertEquals(101, await(api.initMobApp()).what);
        } finally {
            // Restored in finally, so later tests keep BC even if the init assertion fails; it
            // goes back in at preference position 2.
            Security.insertProviderAt(bc, 2);
        }
        assertFalse(AccountStore.isAccountMissing());
        assertEquals(32, AccountStore.getKey().length());
        String stored = context.getSharedPreferences("NELoginConfig", 0).getString("id", null);
        // The value saved under id must not equal the id AccountStore hands back, so the id is not
        // stored as is.
        assertNotEquals(AccountStore.getId(), stored);
    }

    @Test
    public void initMobAppWithAKeyTheServerDoesNotKnowFails() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A freshly generated 1024-bit RSA key, passed as hex of its encoded form; init must
        // answer what and arg1 401 and leave the account missing.
        start(hex(generator.generateKeyPair().getPrivate().getEncoded()));
        Message reply = await(api.initMobApp());
        assertEquals(401, reply.what);
        assertEquals(401, reply.arg1);
        assertTrue(AccountStore.isAccountMissing());
    }

    @Test
    public void ursLoginStoresUserAndTokenOnlyForTheRightPassword() {
        // a platform that refuses the device id despite the permission
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        start(setting("login_client_private_key"));
        assertEquals(101, await(api.initMobApp()).what);
        // The failed logins leave AccountStore without a token; only the third call, with the
        // right user and password, stores the username and a 32-character token.
        Message reply = await(api.requestUrsLogin("player@163.com", "qiannv2015"));
        assertEquals(406, reply.what);
        assertEquals(460, reply.arg1);
        assertNull(AccountStore.getToken());
        reply = await(api.requestUrsLogin("nobody@163.com", "qiannv2016"));
        assertEquals(420, reply.arg1);

        assertEquals(106, await(api.requestUrsLogin("player@163.com", "qiannv2016")).what);
        assertEquals("player@163.com", AccountStore.getUsername());
        assertEquals(32, AccountStore.getToken().length());
    }

    @Test
    public void aLoginDeferredUntilInitIsResumedByItsResultAsAsked() {
        start(setting("login_client_private_key"));
        LoginApiImpl impl = (LoginApiImpl) api;
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // Kept so the active network can be restored after it is cleared.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        int login, offline;
        // The network is restored before the block ends, so the init and the login it resumes run
        // online and only the exchange sees no network.
        synchronized (impl) { // the init's answer waits until the offline request is answered
            login = impl.requestUrsLoginWithFlag("player@163.com", Md5Util.md5("qiannv2016"), true);
            network.setActiveNetworkInfo(null);
            offline = api.requestExchangeToken("ticket");
            network.setActiveNetworkInfo(online);
        }
        assertEquals(501, await(offline).what);
        // The resumed login is answered under request id login + 3, not under the id the first
        // call returned.
        assertEquals(106, await(login + 3).what); // the init, then the resumed login
    }

    @Test
    public void ticketsOfTheDeviceArriveAndExchangeForAToken() throws Exception {
        device("5f1c2a9e7b3d4c60");
        start(setting("login_client_private_key"));
        assertEquals(101, await(api.initMobApp()).what);
        assertEquals(409, await(api.getTickets()).what);

        assertEquals(106, await(api.requestUrsLogin("player@163.com", "qiannv2016")).what);
        Message reply = await(api.getTickets());
        assertEquals(109, reply.what);
        JSONObject ticket = new JSONArray((String) reply.obj).getJSONObject(0);
        assertEquals("player@163.com", ticket.getString("username"));

        // Clearing the local account leaves only the ticket to sign in with; exchanging it
        // restores the username and token, and a second exchange of the same ticket answers 410.
        AccountStore.clear();
        assertEquals(110, await(api.requestExchangeToken(ticket.getString("ticket"))).what);
        assertEquals("player@163.com", AccountStore.getUsername());
        assertNotNull(AccountStore.getToken());
        assertEquals(410, await(api.requestExchangeToken(ticket.getString("ticket"))).what);
    }

    @Test
    public void logoutDropsTheTokenOnTheServer() {
        start(setting("login_client_private_key"));
        assertEquals(101, await(api.initMobApp()).what);
        assertEquals(106, await(api.requestUrsLogin("player@163.com", "qiannv2016")).what);
        assertEquals(108, await(api.logout()).what);
        // A second logout, with the token already dropped, answers what 408 and arg1 404.
        Message reply = await(api.logout());
        assertEquals(408, reply.what);
        assertEquals(404, reply.arg1);
    }

    @Test
    public void thirdPartyTokenAndAlipayCodeExchangeForTheirAccounts() {
        start(setting("login_client_private_key"));
        assertEquals(101, await(api.initMobApp()).what);
        LoginApiImpl impl = (LoginApiImpl) api;
        // The first argument comes back in arg1 of the reply, and the account the token belongs to
        // becomes the stored username.
        Message reply = await(impl.requestExchangeMobToken(13, "wx-access-token-7f3a", "openid-1"));
        assertEquals(113, reply.what);
        assertEquals(13, reply.arg1);
        assertEquals("player@163.com", AccountStore.getUsername());

        assertEquals(113, await(impl.requestAlipayMobToken(2, "alipay-auth-code-51c2")).what);
        assertEquals("helper@126.com", AccountStore.getUsername());
        // A different auth code answers 413 with arg1 404 instead of switching the account.
        reply = await(impl.requestAlipayMobToken(2, "alipay-auth-code-0000"));
        assertEquals(413, reply.what);
        assertEquals(404, reply.arg1);
    }

    @Test
    public void shareLoginPageSelectsATicketAndCloses() throws Exception {
        device("0b7e6d5c4a3f2e19");
        start(setting("login_client_private_key"));
        assertEquals(101, await(api.initMobApp()).what);
        assertEquals(106, await(api.requestUrsLogin("player@163.com", "qiannv2016")).what);
        String tickets = (String) await(api.getTickets()).obj;
        AccountStore.clear();

        // One-element arrays, because the anonymous callback can only capture effectively final
        // locals; exchange stays -1 if onTicketSelected never runs.
        final int[] exchange = {-1};
        final boolean[] closed = {false};
        ShareLoginWebView view = new ShareLoginWebView(context);
        view.start(tickets, 1, new LoginCallback() {
            @Override
            public void onTicketSelected(String ticket) {
                exchange[0] = LoginApiHolder.getInstance().requestExchangeToken(ticket);
            }

            @Override
            public void onClose() {
                closed[0] = true;
            }
        });
        ShadowWebView page = shadowOf(view);
        String url = page.getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://passport.example/sharelg/view.do?id="));
        // When the page finishes, the ticket list is passed to it as a quoted JavaScript string;
        // at progress 100 the page's bridge is told it is ready.
        page.getWebViewClient().onPageFinished(view, url);
        assertEquals("javascript:dataready(" + JSONObject.quote(tickets) + ")", page.getLastLoadedUrl());
        page.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals("javascript:window.jsonRPC.ready();", page.getLastLoadedUrl());

        String ticket = new JSONArray(tickets).getJSONObject(0).getString("ticket");
        // A JSON-RPC selectTicket call whose params field is a JSON string, not an object;
        // handling it makes the callback request the exchange.
        prompt(view, new JSONObject().put("jsonrpc", "2.0").put("id", 7).put("method", "selectTicket")
                .put("params", new JSONObject().put("ticket", ticket).toString()));
        assertEquals(110, await(exchange[0]).what);
        assertEquals("player@163.com", AccountStore.getUsername());
        // The reply reuses id 7 from the request so the page can pair the two, with the result
        // {"code":0} sent as a string.
        view.sendSuccess();
        assertEquals("javascript:window.jsonRPC.onMessage({\"jsonrpc\":\"2.0\",\"id\":7,\"result\":\"{\\\"code\\\":0}\"})",
                page.getLastLoadedUrl());

        // The close method reaches the callback's onClose.
        prompt(view, new JSONObject().put("jsonrpc", "2.0").put("id", 8).put("method", "close").put("params", "{}"));
        assertTrue(closed[0]);
    }

    /**
     * Must run after forgetApi: initializes the holder with the product id, the server public key
     * from resources and the given client key, and registers the held handler so every reply lands
     * in messages.
     */
    private void start(String clientPrivateKey) {
        api = LoginApiHolder.initialize(context, "YOUR_PRODUCT_ID", setting("login_server_public_key"), clientPrivateKey);
        api.registerHandler(handler);
    }

    /** The phone's IMEI and ANDROID_ID (the share login needs them). */
    private void device(String androidId) {
        // The IMEI is "86" followed by the ANDROID_ID from its fourth character on, so a
        // 16-character ID gives 2 + 13 = 15 characters.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("86" + androidId.substring(3));
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** What jsbridge.js does for a call from the page. */
    private void prompt(WebView view, JSONObject request) {
        // NO_WRAP keeps the Base64 on one line, with no newline inside the prompt text.
        String message = "yixinjsbridge://dispatch/" + Base64.encodeToString(request.toString().getBytes(), Base64.NO_WRAP);
        // onJsPrompt must return true, which means the bridge took the prompt; idling the main
        // looper then runs whatever it posted.
        assertTrue(shadowOf(view).getWebChromeClient().onJsPrompt(view, "", message, "", new JsPromptResult(result -> {
        })));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A string resource (R of the app package is not compiled yet). */
    private String setting(String name) {
        // getIdentifier returns 0 for an unknown name and getString then throws, so a missing
        // resource fails the test at once.
        return context.getString(context.getResources().getIdentifier(name, "string", context.getPackageName()));
    }

    private static String hex(byte[] data) {
        // Signum 1 reads the bytes as unsigned, and a width of twice the byte count keeps leading
        // zero bytes: {0x00, 0x0f} formats with %04x as 000f.
        return String.format("%0" + data.length * 2 + "x", new BigInteger(1, data));
    }

    /** The message sent for a request, once the stand-in has answered. */
    private Message await(int requestId) {
        // Polls for up to 20 seconds: each round idles the main looper so posted replies reach the
        // handler, scans for a message whose arg2 is the request id, then sleeps 20 ms.
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // The first match wins and messages is never cleared within a test, so request ids
            // must not repeat in one test.
            for (Message message : messages)
                if (message.arg2 == requestId)
                    return message;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than as a checked exception.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no answer to request " + requestId);
    }
}
