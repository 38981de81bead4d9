/*
 * Fetches this app's id and key from the server and stores them in AccountStore after checking a
 * server signature. The other tasks here read that id and key to build URLs and to AES-encrypt or
 * decrypt payloads. The JSON reply carries an RSA-wrapped AES key and an AES-encrypted msg, so
 * both the client private key and the server public key must already be in AccountStore. Success
 * is reported as 101, rejection and errors as 401, and transport failures as 502.
 */
package com.netease.loginapi;

import android.text.TextUtils;

import com.netease.loginapi.http.HttpHelper;
import com.netease.loginapi.http.HttpStatusException;
import com.netease.loginapi.url.ProtocolUrls;
import com.netease.loginapi.util.AesUtil;
import com.netease.loginapi.util.RsaUtil;

import org.json.JSONObject;

class InitMobAppTask implements Runnable {

    final LoginApiImpl api;
    final int requestId;

    InitMobAppTask(LoginApiImpl api, int requestId) {
        this.api = api;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            String url = ProtocolUrls.buildInitSdkUrl(api.context);
            if (url == null) {
                api.dispatchMessage(requestId, 401, -1, "request url is null");
                return;
            }
            LoginLog.logInfo("NELoginAPIImpl", "req url: " + url);
            String result;
            try {
                long startTime = System.currentTimeMillis();
                result = HttpHelper.get(url);
                if (TextUtils.isEmpty(result)) {
                    api.dispatchMessage(requestId, 502, -1, "result empty");
                    return;
                }
                long endTime = System.currentTimeMillis();
                LoginLog.logInfo("NELoginAPIImpl", "requestInitMobApp cost time: " + (endTime - startTime));
            } catch (HttpStatusException e) {
                LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
                api.dispatchMessage(requestId, 502, e.getStatusCode(), e.getBody());
                return;
            }
            JSONObject json = new JSONObject(result);
            int resultCode = json.getInt("result");
            String msg = json.getString("msg");
            LoginLog.logInfo("NELoginAPIImpl", "resp: " + result);
            if (resultCode == 201) {
                // the AES key for msg arrives RSA-encrypted with the client key
                String decrypted = AesUtil.decrypt(msg,
                        RsaUtil.decryptRsa(json.getString("key"), AccountStore.getClientPrivateKey()));
                JSONObject appInfo = new JSONObject(decrypted);
                String id = appInfo.getString("id");
                String key = appInfo.getString("key");
                String sign = appInfo.getString("sign");
                // The signature covers id and key concatenated with no separator; for example, id
                // "a1" and key "k9" are checked as "a1k9".
                String signPlain = id + key;
                // On a failed check nothing is stored, so any previous id and key stay in place,
                // and 401 is sent with 0 and no message.
                if (!RsaUtil.verifySignature(AccountStore.getServerPublicKey(), sign, signPlain)) {
                    LoginLog.logInfo("NELoginAPIImpl", "verify sign fail");
                    api.dispatchMessage(requestId, 401, 0, null);
                    return;
                }
                // Both values are stored before 101 is dispatched, so whatever reacts to 101 can
                // already read the new id and key.
                AccountStore.setId(id);
                AccountStore.setKey(key);
                api.dispatchMessage(requestId, 101, 0, null);
            } else {
                api.dispatchMessage(requestId, 401, resultCode, msg);
            }
        } catch (Exception e) {
            LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
            api.dispatchMessage(requestId, 401, -1, e.toString());
        }
    }
}
