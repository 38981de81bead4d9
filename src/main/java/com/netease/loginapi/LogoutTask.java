/*
 * Asks the server to remove the current token with a GET and reports the outcome to
 * api.dispatchMessage. The reply is plain text whose first line is a numeric code. A code of 200
 * means success and is reported as 108. Any other code is reported as 408 with the second line as
 * its message, while transport failures and empty replies give 502.
 */
package com.netease.loginapi;

import android.text.TextUtils;

import com.netease.loginapi.http.HttpHelper;
import com.netease.loginapi.http.HttpStatusException;
import com.netease.loginapi.url.ProtocolUrls;
import com.netease.loginapi.util.StringUtil;

import java.util.Arrays;

class LogoutTask implements Runnable {

    final LoginApiImpl api;
    final int requestId;

    LogoutTask(LoginApiImpl api, int requestId) {
        this.api = api;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            final String url = ProtocolUrls.buildRemoveTokenUrl(api.context);
            LoginLog.logInfo("logout", "req url: " + url);
            String result;
            try {
                long startTime = System.currentTimeMillis();
                result = HttpHelper.get(url);
                LoginLog.logInfo("logout", "response: " + result);
                if (TextUtils.isEmpty(result)) {
                    api.dispatchMessage(requestId, 502, -1, "result empty");
                    return;
                }
                long endTime = System.currentTimeMillis();
                LoginLog.logInfo("NELoginAPIImpl", "requestLogout cost time: " + (endTime - startTime));
            } catch (HttpStatusException e) {
                LoginLog.logWarn("NELoginAPIImpl", e.getStatusCode() + e.getBody());
                api.dispatchMessage(requestId, 502, e.getStatusCode(), e.getBody());
                return;
            }
            // split drops trailing empty strings, so a reply made only of newlines, such as a
            // single "\n", yields zero lines and takes the 408-with-0 branch.
            String[] lines = result.split("\n");
            if (lines.length > 0) {
                LoginLog.logInfo("NELoginAPIImpl", "logout result: " + Arrays.asList(lines).toString());
                int resultCode = StringUtil.parseIntOrDefault(lines[0]);
                if (resultCode == 200) {
                    api.dispatchMessage(requestId, 108, 0, null);
                } else {
                    // If the reply has only one line, the message sent with 408 is null.
                    api.dispatchMessage(requestId, 408, resultCode, lines.length > 1 ? lines[1] : null);
                }
            } else {
                api.dispatchMessage(requestId, 408, 0, null);
            }
        } catch (Exception e) {
            LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
            // Anything thrown outside the inner HTTP try, including parsing of the reply lines, is
            // reported as 408 with -1 and the exception text.
            api.dispatchMessage(requestId, 408, -1, e.toString());
        }
    }
}
