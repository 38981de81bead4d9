/*
 * Runs on a worker thread to swap an access token and open id for a login session. It builds the
 * request url through ProtocolUrls and fetches it. On retCode 200 it decrypts the "result" field
 * with the stored account key and saves the username and token into AccountStore. Each path
 * reports through LoginApiImpl.dispatchMessage with requestId as the id: 113 for success, and 413
 * or 502 for failures.
 */
package com.netease.loginapi;

import android.text.TextUtils;

import com.netease.loginapi.http.HttpHelper;
import com.netease.loginapi.http.HttpStatusException;
import com.netease.loginapi.url.ProtocolUrls;
import com.netease.loginapi.util.AesUtil;

import org.json.JSONObject;

/**
 * LoginApiImpl passes target, access token and open id, in that order.
 */
class ExchangeMobTokenRunnable implements Runnable {
    final LoginApiImpl apiImpl;
    final int requestId;
    final int target;
    final String accessToken;
    final String openId;

    ExchangeMobTokenRunnable(LoginApiImpl apiImpl, int target, String accessToken, String openId, int requestId) {
        this.apiImpl = apiImpl;
        this.target = target;
        this.accessToken = accessToken;
        this.openId = openId;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        // Used only to log how long the HTTP call took.
        long calTimeStart = 0L;
        String tokenLoginUrl = ProtocolUrls.buildTokenLoginUrl(this.target, this.accessToken, this.openId, this.apiImpl.context);
        if (TextUtils.isEmpty(tokenLoginUrl)) {
            // A url that cannot be built is reported like other local failures, as 413 with arg1
            // -1.
            this.apiImpl.dispatchMessage(this.requestId, 413, -1, "request url empty");
        } else {
            LoginLog.logInfo("NELoginAPIImpl", "request url: " + tokenLoginUrl);
            try {
                calTimeStart = System.currentTimeMillis();
                String result = HttpHelper.get(tokenLoginUrl);
                LoginLog.logInfo("NELoginAPIImpl", "requestExchangeAccessToken cost time: " + (System.currentTimeMillis() - calTimeStart));
                if (TextUtils.isEmpty(result)) {
                    this.apiImpl.dispatchMessage(this.requestId, 502, -1, "result empty");
                } else {
                    LoginLog.logInfo("NELoginAPIImpl", "result : " + result);
                    JSONObject res = new JSONObject(result);
                    // A missing retCode or retDesc throws JSONException, which the last catch
                    // reports as 413 with the exception text.
                    int retCode = res.getInt("retCode");
                    String retDesc = res.getString("retDesc");
                    if (retCode == 200) {
                        String encryptedData = res.getString("result");
                        // The account key, itself decrypted by AccountStore, decrypts the payload.
                        // An exception from either step is reported through the generic 413 catch.
                        String decryptedData = AesUtil.decrypt(encryptedData, AccountStore.getKey());
                        if (TextUtils.isEmpty(decryptedData)) {
                            this.apiImpl.dispatchMessage(this.requestId, 413, -1, "decryption error");
                            return;
                        }
                        JSONObject loginRes = new JSONObject(decryptedData);
                        AccountStore.setUsername(loginRes.getString("username"));
                        AccountStore.setToken(loginRes.getString("token"));
                        LoginLog.logInfo("NELoginAPIImpl", "username: " + AccountStore.getUsername() + "; target: " + this.target);
                        // On success arg1 carries the target passed in rather than a server code,
                        // so handlers learn which target the exchange was for.
                        this.apiImpl.dispatchMessage(this.requestId, 113, this.target, "exchange suc");
                    } else {
                        // A server-side failure passes the server's retCode as arg1 and its
                        // retDesc text as obj.
                        this.apiImpl.dispatchMessage(this.requestId, 413, retCode, retDesc);
                    }
                }
            } catch (HttpStatusException e) {
                LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
                // HTTP status errors become 502 with the status code and response body, unlike the
                // 502 for an empty body, which carries -1.
                this.apiImpl.dispatchMessage(this.requestId, 502, e.getStatusCode(), e.getBody());
            } catch (Exception e) {
                LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
                this.apiImpl.dispatchMessage(this.requestId, 413, -1, e.toString());
            }
        }
    }
}
