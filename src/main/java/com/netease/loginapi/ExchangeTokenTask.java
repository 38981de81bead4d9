/*
 * Trades a share ticket for a username and token by POSTing to a URL built from the ticket, then
 * stores both in AccountStore and reports 110 to api.dispatchMessage. The reply is JSON whose msg
 * field is AES-encrypted with the stored key when result is 201. Any other result is passed on as
 * 410 with the server code and msg.
 */
package com.netease.loginapi;

import com.netease.loginapi.http.HttpHelper;
import com.netease.loginapi.http.HttpStatusException;
import com.netease.loginapi.url.ProtocolUrls;
import com.netease.loginapi.util.AesUtil;

import org.json.JSONObject;

class ExchangeTokenTask implements Runnable {

    final LoginApiImpl api;
    final int requestId;
    final String ticket;

    ExchangeTokenTask(LoginApiImpl api, String ticket, int requestId) {
        this.api = api;
        this.ticket = ticket;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            final String url = ProtocolUrls.buildShareExchangeUrl(api.context, ticket);
            LoginLog.logInfo("exchangeToken", "req url: " + url);
            // A null URL ends the task with 410 and -1 before any request is made.
            if (url == null) {
                api.dispatchMessage(requestId, 410, -1, "request url is null");
                return;
            }
            String result;
            // The inner try catches only HTTP status errors, so they are reported as 502 with the
            // status and body; every other failure falls to the outer 410 handler.
            try {
                long startTime = System.currentTimeMillis();
                result = HttpHelper.post(url);
                long endTime = System.currentTimeMillis();
                LoginLog.logInfo("NELoginAPIImpl", "requestExchangeToken cost time: " + (endTime - startTime));
            } catch (HttpStatusException e) {
                LoginLog.logWarn("NELoginAPIImpl", e.getStatusCode() + e.getBody());
                api.dispatchMessage(requestId, 502, e.getStatusCode(), e.getBody());
                return;
            }
            LoginLog.logDebug("NELoginAPIImpl", "exchange token result: " + result);
            JSONObject json = new JSONObject(result);
            // getInt and getString throw when a field is missing, which the outer catch reports as
            // 410 with -1; a reply that is not a JSON object fails the same way.
            final int resultCode = json.getInt("result");
            final String msg = json.getString("msg");
            if (resultCode == 201) {
                String decrypted = AesUtil.decrypt(msg, AccountStore.getKey());
                JSONObject account = new JSONObject(decrypted);
                String username = account.getString("username");
                String token = account.getString("token");
                AccountStore.setUsername(username);
                AccountStore.setToken(token);
                api.dispatchMessage(requestId, 110, 0, null);
            } else {
                api.dispatchMessage(requestId, 410, resultCode, msg);
            }
        } catch (Exception e) {
            LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
            api.dispatchMessage(requestId, 410, -1, e.toString());
        }
    }
}
