package com.netease.loginapi;

import android.text.TextUtils;

import com.netease.loginapi.http.HttpHelper;
import com.netease.loginapi.http.HttpStatusException;
import com.netease.loginapi.url.ProtocolUrls;
import com.netease.loginapi.util.AesUtil;
import com.netease.loginapi.util.RsaUtil;

import b.a.c_2;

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
            c_2 json = new c_2(result);
            int resultCode = json.d("result");
            String msg = json.h("msg");
            LoginLog.logInfo("NELoginAPIImpl", "resp: " + result);
            if (resultCode == 201) {
                // the AES key for msg arrives RSA-encrypted with the client key
                String decrypted = AesUtil.decrypt(msg,
                        RsaUtil.decryptRsa(json.h(""), AccountStore.getClientPrivateKey()));
                c_2 j = new c_2(decrypted);
                String id = j.h("");
                String key = j.h("key");
                String sign = j.h("sign");
                String signPlain = id + key;
                if (!RsaUtil.verifySignature(AccountStore.getServerPublicKey(), sign, signPlain)) {
                    LoginLog.logInfo("NELoginAPIImpl", "verify sign fail");
                    LoginApiImpl.dispatch(api, requestId, 401);
                    return;
                }
                AccountStore.setId(id);
                AccountStore.setKey(key);
                LoginApiImpl.dispatch(api, requestId, 101);
            } else {
                api.dispatchMessage(requestId, 401, resultCode, msg);
            }
        } catch (Exception e) {
            LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
            api.dispatchMessage(requestId, 401, -1, e.toString());
        }
    }
}
