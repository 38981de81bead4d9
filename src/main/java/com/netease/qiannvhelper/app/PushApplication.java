/*
 * Drives the push SDK through two state machines: device registration (registerState) and account
 * binding (bindState). onCreate loads the SDK's config properties and the stored account,
 * signature, nonce and expiry. start() registers if needed, and the registration callback then
 * calls ensureBound(). ensureBound() either binds directly or runs a SignatureTask to fetch
 * credentials. That task saves them and calls start() again. The event handlers and the task write
 * these package-private fields directly. Credentials persist in the "netease_push" preferences,
 * which NeteasePushMessageReceiver also reads.
 */
package com.netease.qiannvhelper.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.netease.mylibrary.net.Logger;
import com.netease.pushservice.core.ServiceManager;
import com.netease.qiannvhelper.prefs.PreferenceHelper;

import java.util.HashMap;
import java.util.Map;

public class PushApplication extends Application {
    /**
     * Non-null while a signature request is in flight, and reset to null when it finishes, so at
     * most one request runs at a time.
     */
    SignatureTask signatureTask;
    public ServiceManager pushManager;
    private SharedPreferences prefs;
    public String domain;
    public String productKey;
    public String productVersion;
    public String account = "";
    public String expireTime = "";
    public String nonce = "";
    public String signature = "";
    /**
     * Only No and Yes make start() do anything. GiveUp, or any other value, leaves registration
     * alone.
     */
    BindState registerState = BindState.No;
    BindState bindState = BindState.No;

    /**
     * Maps an SDK error type to the next state. 450, 470 and 480 mean refetch the signature; 550,
     * 401 and 420 mean give up; any other code means No, so the next attempt is a plain retry.
     */
    public BindState stateForError(int errorType) {
        BindState state = BindState.No;
        switch (errorType) {
            case 450:
            case 470:
            case 480: {
                state = BindState.FetchSignature;
                break;
            }
            case 550:
            case 401:
            case 420: {
                state = BindState.GiveUp;
                break;
            }
        }

        return state;
    }

    private void loadSettings() {
        domain = pushManager.getProperty("NETEASE_DOMAIN");
        productKey = pushManager.getProperty("NETEASE_PRODUCT_KEY");
        productVersion = pushManager.getProperty("NETEASE_PRODUCT_VERSION");
        account = prefs.getString("account", "");
        signature = prefs.getString("signature", "");
        nonce = prefs.getString("nonce", "");
        expireTime = prefs.getString("expire_time", "");
        // A stored account with a signature binds directly; one without a signature fetches
        // credentials first; no account at all gives up binding.
        if (account.length() > 0) {
            bindState = signature.length() > 0 ? bindState = BindState.No : BindState.FetchSignature;
        } else {
            bindState = BindState.GiveUp;
        }
    }

    /**
     * Clears both the fields and the stored preferences in one apply(). The account is kept unless
     * clearAccount is true.
     */
    void clearCredentials(boolean clearAccount) {
        SharedPreferences.Editor editor = prefs.edit();
            signature = "";
            editor.remove("signature");
            nonce = "";
            editor.remove("nonce");
            expireTime = "";
            editor.remove("expire_time");
        if (clearAccount) {
            account = "";
            editor.remove("account");
        }
        editor.apply();
    }

    public void setAccount(String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("account", value);
        editor.apply();
        account = value;
        // Forcing FetchSignature means a new account always gets fresh credentials before it is
        // bound.
        bindState = BindState.FetchSignature;
        start();
    }

    public void saveSignature(String signature, String nonce, String expireTime) {
        this.signature = signature;
        this.nonce = nonce;
        this.expireTime = expireTime;
        SharedPreferences.Editor editor = prefs.edit();
            editor.putString("signature", signature);
            editor.putString("nonce", nonce);
            editor.putString("expire_time", expireTime);
        editor.apply();
    }

    private void register() {
        Logger.log("开始注册");
        pushManager.register(this, domain, productKey, productVersion, null, new RegisterEventHandler(this));
    }

    public void reportMask() {
        // Before registration succeeds this does nothing; RegisterEventHandler calls it again once
        // registration succeeds.
        if (registerState == BindState.Yes) {
            int mask = PreferenceHelper.getNotificationMask(this);
            String value = String.valueOf(mask);
            Logger.log("设置mask:"+value);
            Map<String, String> deviceInfo = new HashMap<String, String>();
            deviceInfo.put("mask", value);
            pushManager.reportInfo(this, domain, deviceInfo, new MaskEventHandler(this));
        }
    }

    void ensureBound() {
        // Yes, GiveUp and Fetching do nothing here.
        switch(bindState) {
            case No:
                bindAccount();
                break;

            case FetchSignature:
                Logger.log("去服务器获取绑定相关的信息:"+account);
                // With no network the state stays FetchSignature, so a later start() retries the
                // fetch.
                if (isNetworkConnected()) {
                    bindState = BindState.Fetching;

                    // If a request is already running, the state still moves to Fetching but no
                    // second task starts.
                    if (signatureTask == null) {
                        signatureTask = new SignatureTask(this);
                        signatureTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, account);
                    }
                }
                break;

        }
    }

    private void bindAccount() {
        Logger.log("进行绑定操作");
        pushManager.bindAccount(this,account,domain,
                productKey,productVersion,signature,nonce,expireTime,false,null,new BindEventHandler(this));
    }

    private boolean isNetworkConnected(){
        ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void start() {
        // The service is started on every call. Registration runs first, and binding only follows
        // once registerState is Yes.
        pushManager.startService(this);
        switch(registerState) {
            case No:
                register();
                break;

            case Yes:
                ensureBound();
                break;
        }
    }

    public void unbindAccount() {
        Logger.log("进行解绑操作");
        pushManager.startService(this);
        pushManager.cancelBind(this,domain,account,null);
        // Removes the account and all credentials after the cancel request is sent.
        clearCredentials(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("netease_push", Context.MODE_PRIVATE);
        pushManager = ServiceManager.getInstance();
        ServiceManager.setLoggerLevel(Log.ERROR);
        pushManager.init(this);
        // prefs and pushManager must be set before this call, because loadSettings reads from
        // both.
        loadSettings();
    }
}
