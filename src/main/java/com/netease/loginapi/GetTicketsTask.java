/*
 * Queries the server for login tickets tied to this device and reports them through
 * api.dispatchMessage. It gathers four device identifiers and refuses to send anything if any of
 * them is empty. Otherwise it sends them as a meta string AES-encrypted with the stored key. On
 * result 201 the msg field is decrypted into a JSON array, each element is read as a ticket, and
 * the decrypted text is sent as code 109. Failures use 409, or 502 for transport errors and empty
 * replies.
 */
package com.netease.loginapi;

import android.text.TextUtils;

import com.netease.loginapi.http.HttpHelper;
import com.netease.loginapi.http.HttpStatusException;
import com.netease.loginapi.url.ProtocolUrls;
import com.netease.loginapi.util.AesUtil;
import com.netease.loginapi.util.DeviceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class GetTicketsTask implements Runnable {

    final LoginApiImpl api;
    final int requestId;

    GetTicketsTask(LoginApiImpl api, int requestId) {
        this.api = api;
        this.requestId = requestId;
    }

    @Override
    public void run() {
        try {
            final StringBuilder sb = new StringBuilder();
            final String imei = DeviceUtil.getDeviceIdSafe(api.context);
            final String androidId = DeviceUtil.getAndroidId(api.context);
            final String macAddr = DeviceUtil.getMacAddress(api.context);
            final String model = DeviceUtil.getModelWithoutSpaces();
            LoginLog.logInfo("NELoginAPIImpl", imei + ", " + androidId + ", " + macAddr + ", " + model);
            // Any one empty identifier stops the request with 409 and -1, so nothing is sent to
            // the server unless all four values are present.
            if (TextUtils.isEmpty(imei) || TextUtils.isEmpty(androidId) || TextUtils.isEmpty(macAddr) ||
                    TextUtils.isEmpty(model)) {
                LoginLog.logInfo("NELoginAPIImpl", "get tickets uniqueId invalid");
                api.dispatchMessage(requestId, 409, -1, "uniqueId is not complete");
                return;
            }
            String url = ProtocolUrls.buildQueryLoginUrl(api.context);
            LoginLog.logInfo("getTickets", "url: " + url);
            if (url == null) {
                api.dispatchMessage(requestId, 409, -1, "request url is null");
                return;
            }
            String result;
            try {
                // The meta text takes the form imei=A&androidid=B&macaddr=C&model=D before being
                // encrypted with AccountStore.getKey().
                sb.append("imei=").append(imei);
                sb.append("&androidid=").append(androidId);
                sb.append("&macaddr=").append(macAddr);
                sb.append("&model=").append(model);
                LoginLog.logInfo("NELoginAPIImpl", "get tickets meta: " + sb.toString());
                long startTime = System.currentTimeMillis();
                result = HttpHelper.getWithMeta(url, AesUtil.encrypt(sb.toString(), AccountStore.getKey()));
                LoginLog.logInfo("NELoginAPIImpl", "result: " + result);
                // An empty reply returns 502 from inside the try, so the cost-time log below is
                // written only for non-empty replies.
                if (TextUtils.isEmpty(result)) {
                    api.dispatchMessage(requestId, 502, -1, "result empty");
                    return;
                }
                long endTime = System.currentTimeMillis();
                LoginLog.logInfo("NELoginAPIImpl", "requestGetTickets cost time: " + (endTime - startTime));
            } catch (HttpStatusException e) {
                LoginLog.logWarn("NELoginAPIImpl", e.getStatusCode() + e.getBody());
                api.dispatchMessage(requestId, 502, e.getStatusCode(), e.getBody());
                return;
            }
            LoginLog.logDebug("NELoginAPIImpl", "get tickets result: " + result);
            JSONObject json = new JSONObject(result);
            final int resultCode = json.getInt("result");
            // msg is read with optString, so a failure reply without msg still dispatches 409,
            // with an empty message.
            final String msg = json.optString("msg");
            if (resultCode == 201) {
                String decrypted = AesUtil.decrypt(msg, AccountStore.getKey());
                List<LoginTicket> tickets = new ArrayList<LoginTicket>();
                JSONArray array = new JSONArray(decrypted);
                LoginLog.logInfo("NELoginAPIImpl", "tickets: " + array.length());
                for (int i = 0; i < array.length(); i++) {
                    // Each array element must be a JSON object with a logo field. A non-object
                    // element fails the cast and a missing logo throws; both end in 409 with -1
                    // through the outer catch. The other fields default to empty strings.
                    JSONObject item = (JSONObject) array.get(i);
                    LoginTicket ticket = new LoginTicket(item.getString("logo"), item.optString("product"), item.optString("productName"),
                            item.optString("scheme"), item.optString("ticket"), item.optString("uico"), item.optString("username"));
                    tickets.add(ticket);
                }
                // The payload sent with 109 is the decrypted JSON array text.
                api.dispatchMessage(requestId, 109, 0, decrypted);
            } else {
                api.dispatchMessage(requestId, 409, resultCode, msg);
            }
        } catch (Exception e) {
            LoginLog.logWarn("NELoginAPIImpl", LoginLog.toStackString(e));
            api.dispatchMessage(requestId, 409, -1, e.toString());
        }
    }
}
