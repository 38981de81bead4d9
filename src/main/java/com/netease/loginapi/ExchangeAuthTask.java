package com.netease.loginapi;

import android.text.TextUtils;

import com.netease.loginapi.http.HttpHelper;
import com.netease.loginapi.http.HttpStatusException;
import com.netease.loginapi.url.ProtocolUrls;
import com.netease.loginapi.util.AesUtil;

import b.a.b_2;
import b.a.c_2;

class ExchangeAuthTask implements Runnable {

    final LoginApiImpl api;
    final int requestId;
    final String extra;
    final int resultCode;

    ExchangeAuthTask(LoginApiImpl api, String extra, int requestId, int resultCode) {
        this.api = api;
        this.extra = extra;
        this.requestId = requestId;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        String url = ProtocolUrls.buildAlipayLoginUrl(api.context, AccountStore.getId(), AccountStore.getKey(), extra);
        LoginLog.logInfo("NELoginAPIImpl", "request url: " + url);
        if (TextUtils.isEmpty(url)) {
            api.dispatchMessage(requestId, 413, -1, "req url empty");
            return;
        }
        try {
            String result = HttpHelper.get(url);
            LoginLog.logInfo("NELoginAPIImpl", "result: " + result);
            if (!TextUtils.isEmpty(result)) {
                c_2 json = new c_2(result);
                int returnCode = json.l("");
                String msg = json.p("");
                String data = json.p("result");
                if (returnCode == 200) {
                    String decrypted = AesUtil.decrypt(data, AccountStore.getKey());
                    if (!TextUtils.isEmpty(decrypted)) {
                        c_2 eJson = new c_2(decrypted);
                        String username = eJson.p("username");
                        String token = eJson.p("token");
                        AccountStore.setUsername(username);
                        AccountStore.setToken(token);
                        api.dispatchMessage(requestId, 113, resultCode, "exch succ");
                    } else {
                        api.dispatchMessage(requestId, 413, -1, "data parsing error");
                    }
                } else {
                    api.dispatchMessage(requestId, 413, returnCode, msg);
                }
            }
        } catch (HttpStatusException e) {
            LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
            api.dispatchMessage(requestId, 502, e.getStatusCode(), e.getBody());
        } catch (b_2 e) {
            LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
            api.dispatchMessage(requestId, 413, -1, "json exception");
        } catch (Exception e) {
            LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
            api.dispatchMessage(requestId, 413, -1, e.toString());
        }
    }
}
