/*
 * Exchanges an authorization code for a username and token on a worker thread and reports the
 * outcome through api.dispatchMessage under the caller's requestId. It builds a GET URL from the
 * stored id, key and code, then reads a JSON reply. It AES-decrypts the reply's result field with
 * the stored key and saves the credentials in AccountStore. Success is reported as 113 with the
 * caller's target; parse and server failures use 413, and transport failures use 502.
 */
package com.netease.loginapi;

import android.text.TextUtils;

import com.netease.loginapi.http.HttpHelper;
import com.netease.loginapi.http.HttpStatusException;
import com.netease.loginapi.url.ProtocolUrls;
import com.netease.loginapi.util.AesUtil;

import org.json.JSONException;
import org.json.JSONObject;

class ExchangeAuthTask implements Runnable {

    final LoginApiImpl api;
    final int requestId;
    final String authCode;
    /**
     * Passed back unchanged as the argument of the 113 success message; failures send the server
     * code or -1 instead.
     */
    final int target;

    ExchangeAuthTask(LoginApiImpl api, String authCode, int requestId, int target) {
        this.api = api;
        this.authCode = authCode;
        this.requestId = requestId;
        this.target = target;
    }

    @Override
    public void run() {
        String url = ProtocolUrls.buildAlipayLoginUrl(api.context, AccountStore.getId(), AccountStore.getKey(), authCode);
        LoginLog.logInfo("NELoginAPIImpl", "request url: " + url);
        if (TextUtils.isEmpty(url)) {
            api.dispatchMessage(requestId, 413, -1, "req url empty");
            return;
        }
        try {
            String result = HttpHelper.get(url);
            LoginLog.logInfo("NELoginAPIImpl", "result: " + result);
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                // optInt and optString give 0 and an empty string for missing fields, so a reply
                // without retCode lands in the 413 branch with code 0 instead of throwing.
                int returnCode = json.optInt("retCode");
                String msg = json.optString("retDesc");
                String data = json.optString("result");
                if (returnCode == 200) {
                    String decrypted = AesUtil.decrypt(data, AccountStore.getKey());
                    // An empty decryption result is reported as a parse error rather than handed
                    // to JSONObject.
                    if (!TextUtils.isEmpty(decrypted)) {
                        JSONObject eJson = new JSONObject(decrypted);
                        String username = eJson.optString("username");
                        String token = eJson.optString("token");
                        AccountStore.setUsername(username);
                        AccountStore.setToken(token);
                        api.dispatchMessage(requestId, 113, target, "exch succ");
                    } else {
                        api.dispatchMessage(requestId, 413, -1, "data parsing error");
                    }
                } else {
                    api.dispatchMessage(requestId, 413, returnCode, msg);
                }
            } else {
                api.dispatchMessage(requestId, 502, -1, "result empty");
            }
        } catch (HttpStatusException e) {
            // HTTP status errors keep the server's status code and body. The catch clauses are
            // tried in order, so status and JSON failures are told apart from the generic 413
            // fallback that carries the exception text.
            LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
            api.dispatchMessage(requestId, 502, e.getStatusCode(), e.getBody());
        } catch (JSONException e) {
            LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
            api.dispatchMessage(requestId, 413, -1, "json exception");
        } catch (Exception e) {
            LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
            api.dispatchMessage(requestId, 413, -1, e.toString());
        }
    }
}
