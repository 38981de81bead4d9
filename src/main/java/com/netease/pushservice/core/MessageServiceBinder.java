/*
 * Binder that lets client apps drive the push service over IPC. bindAccount, cancelBind, register,
 * reportInfo and sendMessage first ask service.getStatus for the domain. When the status is 0 they
 * do not publish; they broadcast an ack JSON with the caller's msgId and code 530 through
 * broadcastReceivedMessage. Otherwise they build a payload with Utils.transformJSONData and
 * publish it with service.send on the domain's topic. bindAccount also adds the domain to
 * availableDomains and stores the account's token in the reconnect data before sending.
 */
package com.netease.pushservice.core;

import static com.netease.pushservice.core.NetEasePushMessageService_V1.LOGTAG;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import com.netease.pushservice.utils.LogUtil;
import com.netease.pushservice.utils.Utils;

import java.util.ArrayList;
import java.util.Map;

/**
 * Send message and register from app.
 */
class MessageServiceBinder extends IMessageService.Stub {

    /**
     * Owning service whose shared state (serviceMap, reconnectMap, availableDomains, uuid) these
     * calls read and change.
     */
    final NetEasePushMessageService_V1 service;

    MessageServiceBinder(NetEasePushMessageService_V1 service) {
        this.service = service;
    }

    @Override
    public void bindAccount(String msgID, final String account, final String domain, String appkey, String pushkey,
            final String accesstoken, String debug, String expire, boolean priority, Map properties) {
        LogUtil.d(LOGTAG, "bindAccount()...");

        // status 0: disconnected
        if (service.getStatus(domain) == 0) {
            LogUtil.i(LOGTAG, "service is not connected.");
            JSONObject json = new JSONObject();
            try {
                json.put("msgId", msgID);
                json.put("code", 530);
            } catch (JSONException e) {
                LogUtil.e(LOGTAG, "send bind account request put json error");
            }

            // The topic is domain + "/" + type, the same shape publishArrived splits on.
            // broadcastReceivedMessage sends bindack to the domain's "/sys" action with the _G7
            // suffix.
            service.broadcastReceivedMessage(MessageType.bindack, domain, domain + "/" + MessageType.bindack, json.toString());
        } else {
            // This is the last-received timestamp sent with the bind. It stays "0" unless
            // reconnect data for this domain already holds the account; for example, a restored
            // user with "12345" sends "12345".
            String data = "0";
            if (service.reconnectMap != null && service.reconnectMap.containsKey(domain)) {
                ReconnectData reconnectData = (ReconnectData) service.reconnectMap.get(domain);

                Map users = reconnectData.getUsers();

                if (users != null && users.containsKey(account)) {
                    data = (String) users.get(account);
                }
            }

            if (service.availableDomains == null) {
                service.availableDomains = new ArrayList();
            }
            // Adding the domain lets specify messages for it pass the filter in publishArrived.
            // add is unconditional, so repeated binds leave duplicates in the list.
            service.availableDomains.add(domain);

            // Stores accesstoken as the account's signature and seeds its timestamp with "0" if
            // the account is new. getReconnectData can then replay the binding after a reconnect.
            service.setReconnectData(domain, MessageType.bind, account, accesstoken);

            String message = null;
            // A domain with status 3 gets a combined reg_bind message. Any other connected status
            // sends a full bind that also carries the device model, OS release and SDK version.
            if (isRegistered(domain)) {
                LogUtil.i(LOGTAG, domain + " is registered and is binding account: " + account);
                message = Utils.transformJSONData(MessageType.reg_bind, properties, null, priority ? "yes" : "no", account,
                        service.uuid, data, msgID, accesstoken, appkey, debug, expire);

                service.send(MessageType.reg_bind, domain, message);
                LogUtil.i(LOGTAG, "send a reg_bind message and domain is " + domain + " account is " + account);
            } else {
                LogUtil.i(LOGTAG, domain + " is unregister and is binding account: " + account);
                message = Utils.transformJSONData(MessageType.bind, properties, null, service.uuid,
                        Build.MODEL, Build.VERSION.RELEASE, service.sdkVersion, pushkey, appkey, msgID, account, data,
                            accesstoken, debug, expire);

                service.send(MessageType.bind, domain, message);
                LogUtil.i(LOGTAG, "send a bind message and domain is " + domain + " account is " + account);
            }
        }
    }

    @Override
    public void cancelBind(String msgId, String domain, String account) {
        LogUtil.d(LOGTAG, "cancelBind()...");

        if (service.getStatus(domain) == 0) {
            LogUtil.i(LOGTAG, "service is not connected.");
            JSONObject json = new JSONObject();
            try {
                json.put("msgId", msgId);
                json.put("code", 530);
            } catch (JSONException e) {
                LogUtil.e(LOGTAG, "send cancel bind request put json error");
            }

            service.broadcastReceivedMessage(MessageType.cancel_bindack, domain, domain + "/"
                    + MessageType.cancel_bindack, json.toString());
        } else {
            // Local reconnect data for the account is not changed here. It is removed when a
            // cancel_bindack with code 200 arrives in publishArrived, or when the user is listed
            // as failed in a reconnect2_ack.
            String data = Utils.transformJSONData(MessageType.cancel_bind, null, null, account, msgId, service.uuid);
            service.send(MessageType.cancel_bind, domain, data.toString());
            LogUtil.i(LOGTAG, "send a cancel_bind message and domain is " + domain + " account is " + account);
        }
    }

    @Override
    public boolean isConnected() {
        LogUtil.d(LOGTAG, "isConnected()...");

        // Reports the single shared MQTT connection, not any one domain's status.
        return service.client != null && service.client.isConnected();
    }

    /**
     * bindAccount calls getStatus before this check, and getStatus always creates a serviceMap
     * entry for the domain. The lookup below therefore has a value to unbox on that path.
     */
    @Override
    public boolean isRegistered(String domain) {
        LogUtil.d(LOGTAG, "isRegistered()...");

        boolean isRegistered = false;
        // status 3: registered
        if ((Integer) NetEasePushMessageService_V1.serviceMap.get(domain) == 3) {
            LogUtil.i(LOGTAG, domain + " is registered before.");
            isRegistered = true;
        } else {
            LogUtil.i(LOGTAG, domain + " is not registered before.");
        }
        return isRegistered;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void register(String msgId, String domain, String userKey, String pushKey, Map properties) {
        LogUtil.d(LOGTAG, "register()...");

        // Status 1 or 2 may send a register request. Status 0 answers at once with code 530. Any
        // other status, such as 3, answers with code 440 without contacting the server.
        Integer status = service.getStatus(domain);
        // status 1: connected, 2: register failed
        if (status == 1 || status == 2) {
            String message = Utils.transformJSONData(MessageType.register, properties, null, service.uuid,
                    Build.MODEL, Build.VERSION.RELEASE, service.sdkVersion, pushKey, userKey, msgId);
            service.send(MessageType.register, domain, message);
            LogUtil.i(LOGTAG, "send register message, domain is " + domain);

        } else {
            JSONObject json = new JSONObject();
            if (status == 0) {
                LogUtil.i(LOGTAG, "service is not connected.");
                try {
                    json.put("msgId", msgId);
                    json.put("code", 530);
                } catch (JSONException e) {
                    LogUtil.e(LOGTAG, "send register request put json error");
                }
            } else {
                try {
                    json.put("msgId", msgId);
                    json.put("code", 440);
                } catch (JSONException e) {
                    LogUtil.e(LOGTAG, "send register request put json error");
                }

                LogUtil.i(LOGTAG, domain + " has registered before.");
            }

            service.broadcastReceivedMessage(MessageType.registerack, domain, domain + "/"
                    + MessageType.registerack, json.toString());
        }

    }

    @SuppressWarnings("rawtypes")
    @Override
    public void reportInfo(String msgId, String domain, Map properties) {
        LogUtil.d(LOGTAG, "reportInfo()...");

        if (service.getStatus(domain) == 0) {
            LogUtil.i(LOGTAG, "service is not connected.");
            JSONObject json = new JSONObject();
            try {
                json.put("msgId", msgId);
                json.put("code", 530);
            } catch (JSONException e) {
                LogUtil.e(LOGTAG, "send report info request put json error");
            }

            service.broadcastReceivedMessage(MessageType.reportInfoack, domain, domain + "/"
                    + MessageType.reportInfoack, json.toString());
        } else {
            // The payload adds msgId, domain and the device uuid to the caller's properties.
            // Publish failures are not returned to the caller; send reports them as
            // service_send_failed broadcasts.
            String data = Utils.transformJSONData(MessageType.reportInfo, properties, null, msgId, domain, service.uuid);
            service.send(MessageType.reportInfo, domain, data.toString());
            LogUtil.i(LOGTAG, "send an report information message and domain is " + domain);
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void sendMessage(String msgId, String domain, Map message) {
        LogUtil.d(LOGTAG, "sendMessage()...");

        if (service.getStatus(domain) == 0) {
            LogUtil.i(LOGTAG, "service is not connected.");
            JSONObject json = new JSONObject();
            try {
                json.put("msgId", msgId);
                json.put("code", 530);
            } catch (JSONException e) {
                LogUtil.e(LOGTAG, "send ordinary request put json error");
            }

            service.broadcastReceivedMessage(MessageType.ordinaryack, domain, domain + "/"
                    + MessageType.ordinaryack, json.toString());
        } else {
            // The app's message map goes in the slot other calls use for properties. The reply
            // arrives later as an ordinaryack only when not connected; otherwise nothing is
            // broadcast here.
            String data = Utils.transformJSONData(MessageType.ordinary, message, null, msgId, domain, service.uuid);
            service.send(MessageType.ordinary, domain, data.toString());
            LogUtil.i(LOGTAG, "send an ordinary message and domain is " + domain);
        }
    }

}
