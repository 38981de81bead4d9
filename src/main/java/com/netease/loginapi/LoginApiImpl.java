/*
 * Implements the login API by starting one worker thread per request and reporting back through
 * registered Handlers. Each request takes a fresh id and reports 501 at once when offline (logout
 * uses 408). Every request except requestExchangeToken, logout and initMobApp first runs
 * initMobApp when AccountStore lacks an id or key. Such a request is remembered in pending fields,
 * with the init id kept in initRequests, and dispatchMessage resumes or fails it when that init
 * result arrives. Workers and the deferral logic all report through dispatchMessage, which sends
 * what, arg1, the request id as arg2, and obj to every handler.
 */
package com.netease.loginapi;

import android.content.Context;
import android.location.LocationListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.netease.loginapi.util.DeviceUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.WeakHashMap;

public class LoginApiImpl implements LoginApi {
    /**
     * Static, so ids keep increasing across instances within a process, starting at 0.
     */
    static int requestCounter = 0;
    Context context;
    /**
     * Handlers are weak keys, so a Handler no one else holds drops out without unregisterHandler.
     * Every value is the one shared location listener.
     */
    WeakHashMap handlers = new WeakHashMap();
    private LocationListener locationListener;
    private String pendingUsername = null;
    private String pendingPassword = null;
    private boolean pendingUrsLogin = false;
    private boolean pendingEncrypted = false;
    private boolean pendingTickets = false;
    private boolean pendingMobToken = false;
    private boolean pendingAlipay = false;
    private int pendingTarget = -1;
    private String pendingAccessToken = null;
    private String pendingOpenId = null;
    private String pendingAlipayToken = null;
    /** The ids of the initMobApp requests a deferred request started. */
    private final HashSet initRequests = new HashSet();

    public LoginApiImpl(Context context) {
        this.context = context;
    }

    /**
     * Shortcut for a status-only message with arg1 0 and no object.
     */
    private void dispatch(int requestId, int what) {
        dispatchMessage(requestId, what, 0, null);
    }

    /**
     * If a request was deferred until initMobApp finished, the result of an initMobApp that a
     * deferral started consumes only the first pending flag in this order. A 101 resumes that
     * request and suppresses this broadcast. Any other code becomes the request's failure code
     * (406, 409 or 413) and is sent under the id passed in here, not the deferred request's id.
     */
    final synchronized void dispatchMessage(int requestId, int what, int arg1, Object obj) {
        // a request deferred until initMobApp finished is resumed on success or reported as failed
        if (this.pendingUrsLogin && this.initRequests.remove(requestId)) {
            this.pendingUrsLogin = false;
            // The resumed request methods are synchronized too. The lock is re-entrant, so calling
            // them from here does not block.
            if (what == 101) {
                requestUrsLoginWithFlag(this.pendingUsername, this.pendingPassword, this.pendingEncrypted);
                return;
            }
            what = 406;
        } else if (this.pendingTickets && this.initRequests.remove(requestId)) {
            this.pendingTickets = false;
            if (what == 101) {
                getTickets();
                return;
            }
            what = 409;
        } else if (this.pendingMobToken && this.initRequests.remove(requestId)) {
            this.pendingMobToken = false;
            if (what == 101) {
                requestExchangeMobToken(this.pendingTarget, this.pendingAccessToken, this.pendingOpenId);
                return;
            }
            what = 413;
        } else if (this.pendingAlipay && this.initRequests.remove(requestId)) {
            this.pendingAlipay = false;
            if (what == 101) {
                requestAlipayMobToken(this.pendingTarget, this.pendingAlipayToken);
                return;
            }
            what = 413;
        }
        // The keys are copied first, so the loop holds them strongly even if the weak map drops
        // entries meanwhile. A failure in one handler is logged and the rest still get the
        // message.
        LinkedList handlerList = new LinkedList();
        handlerList.addAll(this.handlers.keySet());
        Iterator iterator = handlerList.iterator();
        while (iterator.hasNext()) {
            Handler handler = (Handler) iterator.next();
            if (handler != null)
                try {
                    Message message = handler.obtainMessage();
                    message.what = what;
                    message.arg1 = arg1;
                    // Handlers match a message to its request by arg2, not by what.
                    message.arg2 = requestId;
                    message.obj = obj;
                    handler.sendMessage(message);
                } catch (Exception e) {
                    LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
                }
        }
    }

    private synchronized int nextRequestId() {
        int i = requestCounter;
        requestCounter = i + 1;
        return i;
    }

    public synchronized int requestAlipayMobToken(int target, String token) {
        LoginLog.logInfo("NELoginAPIImpl", "requestExAlipayForMobToken");
        int requestId = nextRequestId();
        if (!isNetworkAvailable()) {
            dispatch(requestId, 501);
        } else if (AccountStore.isAccountMissing()) {
            // Only one deferred request of each kind is held. pendingTarget is shared with the mob
            // token path, so a second call before init finishes overwrites the arguments.
            this.pendingAlipay = true;
            this.pendingAlipayToken = token;
            this.pendingTarget = target;
            // This method holds the instance lock, so dispatchMessage cannot handle the init
            // result until its id is in initRequests, even if the init thread finishes first.
            this.initRequests.add(initMobApp());
        } else {
            new Thread(new ExchangeAuthTask(this, token, requestId, target)).start();
        }
        // The returned id only appears in the offline 501 or the direct worker's reports. A
        // deferred request reports failure under the init id, and once resumed it runs under a new
        // id from nextRequestId.
        return requestId;
    }

    public synchronized int requestExchangeMobToken(int target, String accessToken, String openId) {
        LoginLog.logInfo("NELoginAPIImpl", "requestExchangeMobToken");
        int requestId = nextRequestId();
        if (!isNetworkAvailable()) {
            dispatch(requestId, 501);
        } else if (AccountStore.isAccountMissing()) {
            this.pendingMobToken = true;
            this.pendingTarget = target;
            this.pendingAccessToken = accessToken;
            this.pendingOpenId = openId;
            this.initRequests.add(initMobApp());
        } else {
            new Thread(new ExchangeMobTokenRunnable(this, target, accessToken, openId, requestId)).start();
        }
        return requestId;
    }

    @Override
    public int requestExchangeToken(String ticket) {
        LoginLog.logInfo("NELoginAPIImpl", "requestExchangeToken");
        int requestId = nextRequestId();
        // No account check here: this exchange runs even before initMobApp has stored an id and
        // key.
        if (!isNetworkAvailable())
            dispatch(requestId, 501);
        else
            new Thread(new ExchangeTokenTask(this, ticket, requestId)).start();
        return requestId;
    }

    @Override
    public int requestUrsLogin(String username, String password) {
        return requestUrsLoginWithFlag(username, password, false);
    }

    /**
     * encrypted goes to UrsLoginTask directly and is remembered when the login is deferred, so a
     * resumed login keeps the same setting.
     */
    public synchronized int requestUrsLoginWithFlag(String username, String password, boolean encrypted) {
        LoginLog.logInfo("NELoginAPIImpl", "requestURSLogin");
        int requestId = nextRequestId();
        if (!isNetworkAvailable()) {
            dispatch(requestId, 501);
        } else if (AccountStore.isAccountMissing()) {
            // A second deferred login before init finishes overwrites the saved username and
            // password and starts another init, so the resumed login uses the latest credentials.
            this.pendingUrsLogin = true;
            this.pendingUsername = username;
            this.pendingPassword = password;
            this.pendingEncrypted = encrypted;
            this.initRequests.add(initMobApp());
        } else {
            new Thread(new UrsLoginTask(this, username, password, encrypted, requestId)).start();
        }
        return requestId;
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    @Override
    public synchronized void registerHandler(Handler handler) {
        if (handler != null) {
            synchronized (LoginApiImpl.class) {
                if (this.locationListener == null)
                    this.locationListener = new LoginLocationListener(this);
            }
            // The listener is created once and shared by every handler. Each registration with
            // location enabled asks DeviceUtil for updates on that handler's looper.
            handlers.put(handler, this.locationListener);
            // locationEnabled is read at each registration, so changing it only affects later
            // handlers.
            if (AccountStore.locationEnabled) {
                DeviceUtil.requestLocation(this.context, this.locationListener, handler.getLooper());
                LoginLog.logInfo("NELoginAPIImpl", "pinLocation");
            }
        }
    }

    @Override
    public int initMobApp() {
        LoginLog.logInfo("NELoginAPIImpl", "requestInitMobApp");
        int requestId = nextRequestId();
        if (!isNetworkAvailable()) {
            dispatch(requestId, 501);
        } else {
            // The InitMobAppTask report is what dispatchMessage checks: 101 resumes a deferred
            // request, and any other code fails it.
            new Thread(new InitMobAppTask(this, requestId)).start();
        }
        return requestId;
    }


    @Override
    public synchronized void unregisterHandler(Handler handler) {
        if (handler != null)
            handlers.remove(handler);
        // size counts only live weak entries. Once none remain, the shared listener stops getting
        // location updates, even on a call with a null handler.
        if (handlers.size() == 0)
            DeviceUtil.removeLocationUpdates(this.locationListener, this.context);
    }

    @Override
    public synchronized int getTickets() {
        LoginLog.logInfo("NELoginAPIImpl", "requestGetTickets");
        int id = nextRequestId();
        if (!isNetworkAvailable()) {
            dispatch(id, 501);
        } else if (AccountStore.isAccountMissing()) {
            // Tickets need no arguments, so only the flag is kept.
            this.pendingTickets = true;
            this.initRequests.add(initMobApp());
        } else {
            new Thread(new GetTicketsTask(this, id)).start();
        }
        return id;
    }

    @Override
    public int logout() {
        LoginLog.logInfo("NELoginAPIImpl", "requestLogout");
        int id = nextRequestId();
        // Being offline is reported here as 408 with arg1 -1, not the 501 the other requests use.
        if (!isNetworkAvailable())
            dispatchMessage(id, 408, -1, null);
        else
            new Thread(new LogoutTask(this, id)).start();
        return id;
    }


    public boolean isNetworkAvailable() {
        NetworkInfo networkInfo = ((ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        boolean available;
        // Needs an active network that is both available and connected; having no active network
        // counts as offline.
        if ((networkInfo != null) && (networkInfo.isAvailable()) && (networkInfo.isConnected()))
            available = true;
        else
            available = false;
        return available;
    }

}
