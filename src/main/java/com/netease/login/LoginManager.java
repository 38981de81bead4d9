/*
 * Process-wide holder of login state, reached through getInstance. init must run first, because it
 * stores the context that the preference, file and logout methods use. It also restores the
 * "has_init_account" flag and sets up the login service. Account data is read from AccountStore;
 * this class adds the persisted flag, which gates auto-login and the remembered account. logout
 * chains a remote logout, local cleanup and unbinding the account from the application.
 */
package com.netease.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.loginapi.AccountStore;
import com.netease.loginapi.LoginApiHolder;
import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.app.MyApplication;
import com.netease.qiannvhelper.prefs.PreferenceHelper;

public class LoginManager {

    /**
     * Created eagerly at class load, so getInstance needs no locking.
     */
    private static LoginManager instance = new LoginManager();

    private Context context;

    private boolean initialized;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public static void startLogin(Context context) {
        AccountStore.clear();
        Intent intent = new Intent();
        intent.setClass(context, URSLoginActivity.class);
        context.startActivity(intent);
    }

    public void clearLoginData() {
        // The flag is cleared first, so canAutoLogin and getInitAccount report no account even
        // before the stored data is wiped.
        setInitialized(false);
        PreferenceHelper.clearPlayer(context);
        PreferenceHelper.clearQueue(context);
        PreferenceHelper.resetQueueStatus(context);
        PreferenceHelper.clearQueueStatus(context);
        context.deleteFile("task.txt");
        context.deleteFile("raw_task.txt");
    }

    private boolean loadInitFlag() {
        SharedPreferences sp = context.getSharedPreferences("login_data", Context.MODE_PRIVATE);
        return sp.getBoolean("has_init_account", false);
    }

    public void init(Context context) {
        // The stored context is kept for every later call. The flag is restored before the login
        // service is initialized with the product id and key strings.
        this.context = context;
        initialized = loadInitFlag();
        LoginApiHolder.initialize(
                context,
                "YOUR_PRODUCT_ID",
                context.getString(R.string.login_server_public_key),
                context.getString(R.string.login_client_private_key));
    }

    /**
     * Keeps the field and the "login_data" preference in step; apply writes the preference
     * asynchronously.
     */
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
        SharedPreferences.Editor editor = context.getSharedPreferences("login_data", Context.MODE_PRIVATE).edit();
        editor.putBoolean("has_init_account", initialized);
        editor.apply();
    }

    /**
     * Requires the flag, a stored account and a non-empty token. hasSessionToken checks only the
     * last two.
     */
    public boolean canAutoLogin() {
        return this.initialized && !AccountStore.isAccountMissing() && !TextUtils.isEmpty(AccountStore.getToken());
    }

    public boolean hasSessionToken() {
        return !AccountStore.isAccountMissing() && !TextUtils.isEmpty(AccountStore.getToken());
    }

    public String getInitAccount() {
        String account = "";
        if (this.initialized) {
            account = AccountStore.getUsername();
            if (account == null) {
                account = "";
            } else if (!account.contains("@")) {
                account += "@163.com";
            }
        }
        return account;
    }

    public String getAccount() {
        String account = AccountStore.getUsername();
        if (account == null) {
            account = "";
        } else if (!account.contains("@")) {
            account += "@163.com";
        }
        return account;
    }

    public String getAuthCode() {
        return AccountStore.getId();
    }

    public String getSessionToken() {
        return AccountStore.getToken();
    }

    public String getProduct() {
        return AccountStore.getProduct();
    }

    public String getCredential() {
        return AccountStore.getKey();
    }

    public void logoutRemote() {
        // The remote logout is skipped when there is no account or token to end.
        if (hasSessionToken()) {
            LoginApiHolder.getInstance().logout();
        }
    }

    public void logout() {
        logoutRemote();
        clearLoginData();
        MyApplication.getInstance().unbindAccount();
    }

}
