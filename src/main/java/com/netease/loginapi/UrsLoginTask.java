/*
 * Logs in with a username and password by POSTing to a URL built from them. On success it stores
 * the returned username and token, sets the pass flag to "1" and reports 106 via
 * api.dispatchMessage. The reply is newline-separated text whose first line is the result code,
 * and 201 means success. Other codes give 406 with the second line as the message, and transport
 * failures or empty replies give 502.
 */
package com.netease.loginapi;

import android.text.TextUtils;

import com.netease.loginapi.http.HttpHelper;
import com.netease.loginapi.http.HttpStatusException;
import com.netease.loginapi.url.ProtocolUrls;
import com.netease.loginapi.util.StringUtil;

import java.util.Arrays;
import java.util.HashMap;

class UrsLoginTask implements Runnable {

    final LoginApiImpl api;
    final int requestId;
    final String username;
    final String password;
    final boolean encrypted;

    UrsLoginTask(LoginApiImpl api, String username, String password, boolean encrypted, int requestId) {
        this.api = api;
        this.username = username;
        this.password = password;
        this.encrypted = encrypted;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            // A null URL stops the task with 406 and -1 before any request is made.
            final String url = ProtocolUrls.buildSafeLoginUrl(api.context, username, password, encrypted);
            LoginLog.logInfo("ursLogin", "req url: " + url);
            if (url == null) {
                api.dispatchMessage(requestId, 406, -1, "request url is null");
                return;
            }
            String result;
            try {
                long startTime = System.currentTimeMillis();
                result = HttpHelper.post(url);
                LoginLog.logInfo("NELoginAPIImpl", "result: " + result);
                if (TextUtils.isEmpty(result)) {
                    api.dispatchMessage(requestId, 502, -1, "result empty");
                    return;
                }
                long endTime = System.currentTimeMillis();
                LoginLog.logInfo("NELoginAPIImpl", "requestURSLogin cost time: " + (endTime - startTime));
            } catch (HttpStatusException e) {
                LoginLog.logWarn("NELoginAPIImpl", e.getStatusCode() + e.getBody());
                api.dispatchMessage(requestId, 502, e.getStatusCode(), e.getBody());
                return;
            }
            String[] lines = result.split("\n");
            if (lines.length > 0) {
                LoginLog.logInfo("NELoginAPIImpl", "login result: " + Arrays.asList(lines).toString());
                int resultCode = StringUtil.parseIntOrDefault(lines[0]);
                if (resultCode == 201) {
                    // Success needs at least four lines, the fourth starting with result=; for
                    // "201\nok\nx\nresult=abc" the value taken is "abc". Fewer lines or a shorter
                    // fourth line throw and end in 406 with -1.
                    String resUrl = lines[3].substring("result=".length());
                    String decrypted = StringUtil.decrypt(api.context, resUrl);
                    // The decrypted text is read as &-separated key=value pairs; a missing
                    // username or token comes back from the map as null and is stored as such.
                    HashMap<String, String> resMap = StringUtil.parseQuery(decrypted, "&");
                    String username = resMap.get("username");
                    String token = resMap.get("token");
                    AccountStore.setUsername(username);
                    AccountStore.setToken(token);
                    AccountStore.setFlagPass("1");
                    api.dispatchMessage(requestId, 106, 0, null);
                } else {
                    api.dispatchMessage(requestId, 406, resultCode, lines.length > 1 ? lines[1] : null);
                }
            } else {
                api.dispatchMessage(requestId, 406, 0, null);
            }
        } catch (Exception e) {
            LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
            api.dispatchMessage(requestId, 406, -1, e.toString());
        }
    }
}
