/*
 * Android service that keeps one MQTT connection to a push broker and relays traffic between it
 * and client apps. onCreate reads host, port and keys from shared preferences, may resolve the
 * host through HttpGetResult, and builds the client. Start intents go through prepareStart, which
 * either connects on a ConnectTask thread or acts on alarm extras for heartbeat, heartbeat timeout
 * and reconnect. publishArrived receives every publish, updates per-domain status in the static
 * serviceMap, filters duplicates, and rebroadcasts to apps with permission-protected intents.
 * Per-domain users, signatures and last timestamps live in reconnectMap and are replayed as a
 * reconnect2 message after each successful connect.
 */
package com.netease.pushservice.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.netease.pushservice.utils.DeviceInfo;
import com.netease.pushservice.utils.FileUtil;
import com.netease.pushservice.utils.LogUtil;
import com.netease.pushservice.utils.Utils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class NetEasePushMessageService_V1 extends Service {
    static final String LOGTAG = LogUtil.makeLogTag(NetEasePushMessageService_V1.class);
    /**
     * Static map from domain to status 0 to 3 (the constants below), shared with
     * MessageServiceBinder. doConnectionLostWork clears it, and getStatus rebuilds entries on
     * demand.
     */
    static Hashtable serviceMap = new Hashtable();
    /**
     * Read in onCreate and placed in the verify payload that tryToConnect sets as the MQTT will
     * message.
     */
    private String sdkKey;

    //store user's reconnect data
    Map reconnectMap = null;
    /**
     * Domains whose specify messages are accepted. tryToConnect resets it to null, and
     * reconnect2_ack (via getDomains) and bindAccount fill it again.
     */
    List availableDomains = null;
    /**
     * Users of one hard-coded domain that had a non-empty signature when reconnect data was built
     * or merged. The reconnect2_ack handler matches failed users against it and then clears it.
     */
    private List reconnectUsers = new ArrayList();
    /**
     * Domains read from uninstall.dat after a connect. sendUninstallMessage sets it back to null
     * once their uninstall message is published.
     */
    private Set uninstallSet;

    /**
     * Heartbeats sent since the interval last doubled. When it has reached 5, the next heartbeat
     * doubles heart_beat_interval and resets it to 0.
     */
    private int heartbeat_times = 0; //heart beat times
    /**
     * When true, specify messages are accepted for any domain. tryToConnect sets it when it
     * replays stored reconnect data, and publishArrived sets it on the third refusal.
     */
    private boolean canReceiveMessage;
    private static final int DISCONNECTED = 0;
    private static final int CONNECTED = 1; // not register
    private static final int REGISTER_FAILED = 2; //register failed
    private static final int REGISTERED = 3;


    /**
     * Reconnect alarms handled since the last successful connect. tryToReconnect uses it to scale
     * the wait, and tryToConnect resets it to 0.
     */
    private int retry;
    private int waitTime;
    /**
     * Count of specify messages refused because their domain was unverified; reaching 3 turns on
     * canReceiveMessage.
     */
    private int refuseTimes;

    /**
     * Set just before a reconnect alarm is scheduled, so a heartbeat timeout does not schedule a
     * second one. tryToConnect clears it on success and doConnectionLostWork clears it on cleanup.
     */
    boolean isReconnected;
    /**
     * When true, prepareStart runs onCreate again to rebuild the client before connecting.
     */
    boolean isStopped;
    /**
     * isPrepared keeps onCreate from calling prepareStart again on old platforms. isStarted stops
     * a second plain connect and lets a "pomelo_has_service" intent shut down a copy that has not
     * started. disconnectFromBroker clears both.
     */
    private boolean isPrepared;
    private boolean isStarted;

    private String clientId;

    /**
     * Newest message time per kind, read from the last element's "timestamp" and mirrored into
     * reconnectMap through setReconnectData.
     */
    private long lastReceivedBroadcastTime;
    private long lastReceivedSpecifyTime;
    private long lastReceivedAttachmentTime;

    /**
     * Server IP strings loaded by saveLocalIP or replaced by HttpGetResult. checkDomain compares
     * the host's resolved addresses against them.
     */
    String[] storeIPs;
    /**
     * Heartbeat period in ms, shared statically. It starts at 60000, doubles on every sixth
     * heartbeat up to a cap of 600000, and returns to 60000 when the connection is lost.
     */
    static long heart_beat_interval = 60000; // 1min

    String host;
    private int port;

    private int android_version;

    private IMessageService.Stub mBinder = new MessageServiceBinder(this);

    private NetworkConnectionIntentReceiver netReceiver;
    private ServiceStartReceiver startReceiver;
    private SharedPreferences sharedPrefs;

    String uuid;
    MqttClient client;

    String sdkVersion;

    /**
     * Recently seen messages used for duplicate detection. addReceivedMessageToStore keeps it at
     * about 100 entries.
     */
    private ConcurrentLinkedQueue messageQueue = new ConcurrentLinkedQueue();

    /**
     * Created lazily by acquireWakeLock and set back to null by releaseWakeLock, so a send,
     * connect or disconnect holds at most this one lock.
     */
    private PowerManager.WakeLock wakeLock = null;

    /**
     * Resolves the domain through DNS and returns true as soon as any resolved address string
     * equals one of storeIPs. For example, storeIPs {"a","b"} and a lookup returning "b" give
     * true. It returns false when resolution fails or storeIPs is null.
     */
    final boolean checkDomain(String domain) {
        LogUtil.d(LOGTAG, "checkDomain()...");

        InetAddress[] localInets;
        try {
            localInets = InetAddress.getAllByName(domain);
        } catch (UnknownHostException e) {
            localInets = null;
            LogUtil.e(LOGTAG, "get ip address error");
        }
        boolean equal = false;
        if (localInets == null || storeIPs == null) {
            return false;
        }
        for (String storeIP : storeIPs) {
            int len = localInets.length;
            for (int i = 0; i < len; i++) {
                if (storeIP.equals(localInets[i].getHostAddress())) {
                    equal = true;
                    return equal;
                }
            }
        }
        return equal;
    }

    /**
     * Hands the connection work to ConnectTask on a new thread named ServiceConnection, so
     * prepareStart returns without waiting for it.
     */
    private void connect(Intent intent, int startId) {
        LogUtil.d(LOGTAG, "connect()...");

        LogUtil.d(LOGTAG, "client is connect to host: " + host + ", port: " + port);
        Thread connectThread = new Thread(new ConnectTask(this, intent, startId), "ServiceConnection");
        connectThread.start();
    }

    /**
     * Intent carrying the action this service is started with. prepareStart uses it in place of a
     * null intent.
     */
    public static Intent getIntent() {
        LogUtil.d(LOGTAG, "getIntent()...");
        Intent intent = new Intent("netease.pomelo.push.dl.new.messageservice_V1");
        return intent;
    }

    /**
     * Returns the domain's status and creates an entry when none exists. A missing or 0 entry is
     * raised to 1 and stored when the MQTT client is connected. Statuses 2 and 3 are returned as
     * stored, and a missing domain with no connection is stored as 0.
     */
    final Integer getStatus(String domain) {
        LogUtil.d(LOGTAG, "getStatus()...");

        Integer status = DISCONNECTED;
        if (serviceMap.containsKey(domain)) {
            status = (Integer) serviceMap.get(domain);
            if (status == DISCONNECTED && isConnected()) {
                status = CONNECTED;
                serviceMap.put(domain, status);
            }
        } else {
            if (isConnected()) {
                status = CONNECTED;
            }
            serviceMap.put(domain, status);
        }
        return status;
    }

    private void init(String host, int port) {
        String address = "tcp://" + host + ":" + port;
        try {
            client = new MqttClient(address, clientId, new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                public void connectionLost(Throwable cause) {
                    NetEasePushMessageService_V1.this.connectionLost();
                }

                public void messageArrived(String topic, MqttMessage message) {
                    publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
                }

                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
        } catch (MqttException e) {
            client = null;
            LogUtil.e(LOGTAG, "create client failed --> mqtt exception", e);
        }
    }

    /**
     * Publishes one uninstall message naming every domain in uninstallSet and drops those domains
     * from serviceMap. uninstall.dat is deleted only when an uninstallack arrives, so the next
     * successful connect sends the list again if the ack never comes.
     */
    private void sendUninstallMessage() {
        LogUtil.d(LOGTAG, "sendUninstallMessage()...");

        if (uninstallSet != null && uninstallSet.size() > 0) {
            String data = Utils.transformJSONData(MessageType.uninstall, null, uninstallSet, this.uuid);
            for (Object i : uninstallSet) {
                String domain = (String) i;
                serviceMap.remove(domain);
            }
            send(MessageType.uninstall, null, data);
            uninstallSet = null;
        }
    }

    /**
     * Handles an ack an app forwards through the pomelo_ack_* extras. New entries are cached and
     * acknowledged to the server by an AckThread. The last entry's timestamp becomes the user's
     * last-received specify time, which is also broadcast to the domain's _S7 action as
     * "domain:user/time".
     */
    @SuppressWarnings("unchecked")
    private void ackMessage(String domain, String ack) {
        LogUtil.d(LOGTAG, "ackMessage()...");

        LogUtil.d(LOGTAG, "receive ack message : " + ack);
        try {
            // Passing false puts these entries into the duplicate cache, unlike arriving specify
            // messages. A repeated ack for the same messages is then recognised and returns an
            // empty array.
            JSONArray syArray = addReceivedMessageToStore(domain + "/" + MessageType.specify.toString(), ack, false);
            if (syArray.length() == 0) {
                LogUtil.d(LOGTAG, "ack message is duplicated");
            } else {
                JSONObject lastJson = syArray.getJSONObject(syArray.length() - 1);
                String username = lastJson.getString("user");
                String serviceTimestamp = lastJson.has("lastTime") ? lastJson.getString("lastTime") : null;
                String localTimestamp = null;

                if (reconnectMap != null) {
                    ReconnectData data = (ReconnectData) reconnectMap.get(domain);
                    if (data != null) {
                        localTimestamp = (String) data.getUsers().get(username);
                        // The local time goes with the ack only when it is older than the server's
                        // lastTime. For example, local "100" with server "150" sends "100", while
                        // local "200", or either value missing, sends null.
                        if (serviceTimestamp == null || localTimestamp == null || Long.parseLong(localTimestamp) >= Long.parseLong(serviceTimestamp)) {
                            localTimestamp = null;
                        }
                    }

                }

                AckThread ackThread = new AckThread(this, domain, syArray, localTimestamp);
                ackThread.start();

                lastReceivedSpecifyTime = lastJson.getLong("timestamp");
                // setReconnectData moves the stored time forward only for an account already
                // bound, so acks for an unknown user or with an older time leave reconnect data
                // unchanged.
                setReconnectData(domain, MessageType.specify, username, String.valueOf(lastReceivedSpecifyTime));

                broadcastServiceMessage(domain, MessageType.specify.toString(), domain + ":" + username + "/" + String.valueOf(lastReceivedSpecifyTime), "_S7");
                LogUtil.i(LOGTAG, "last received specify message timestamp: " + lastReceivedSpecifyTime);
            }
        } catch (JSONException e) {
            LogUtil.e(LOGTAG, "ack message is error format.", e);
        }
    }

    /**
     * Unprotected broadcast. start uses it for the startservice action, the same action the
     * ServiceStartReceiver registered in prepareStart listens for.
     */
    private void broadcastServiceAction(String action) {
        LogUtil.d(LOGTAG, "broadcastServiceAction()...");

        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    /**
     * The action is user + key, so domain "d" with key "_G7" gives action "d_G7".
     * FLAG_INCLUDE_STOPPED_PACKAGES lets apps that were never launched or were force-stopped still
     * receive it.
     */
    private void broadcastServiceMessage(String user, String topic, String message, String key) {
        LogUtil.d(LOGTAG, "broadcastServiceMessage()...");

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.setAction(user + key);
        intent.putExtra("topic", topic);
        intent.putExtra("message", message);
        //broadcast service message with user and key, to the apps that hold the push permission
        sendBroadcast(intent, Constants.PERMISSION);
    }

    /**
     * Acks go unchanged to the domain's "/sys" action. specify, broadcast and attachment content
     * is parsed as an array and its last element's timestamp is read. For broadcast and attachment
     * that time advances the stored value and is announced via _S7; specify times are recorded in
     * ackMessage instead.
     */
    final void broadcastReceivedMessage(MessageType type, String domain, String topic, String content) {
        LogUtil.d(LOGTAG, "broadcastReceivedMessage()...");

        switch (type) {
            case bindack:
            case registerack:
            case reportInfoack:
            case cancel_bindack:
                broadcastServiceMessage(domain + "/sys", topic, content, "_G7");
                break;

            case specify:
            case broadcast:
            case attachment:
                JSONArray array = null;
                try {
                    array = new JSONArray(content);
                    JSONObject json = array.getJSONObject(array.length() - 1);

                    if (type == MessageType.broadcast) {
                        lastReceivedBroadcastTime = json.getLong("timestamp");
                        setReconnectData(domain, MessageType.broadcast, null, String.valueOf(lastReceivedBroadcastTime));
                        broadcastServiceMessage(domain, MessageType.broadcast.toString(), String.valueOf(lastReceivedBroadcastTime), "_S7");

                    } else if (type == MessageType.attachment) {
                        lastReceivedAttachmentTime = json.getLong("timestamp");
                        setReconnectData(domain, MessageType.attachment, null, String.valueOf(lastReceivedAttachmentTime));
                        broadcastServiceMessage(domain, MessageType.attachment.toString(), String.valueOf(lastReceivedAttachmentTime), "_S7");
                    }

                } catch (JSONException e) {
                    LogUtil.e(LOGTAG, "new JSONObject failed --> JSON exception ", e);
                }
                // If the content could not be parsed as an array at all, array is still null and
                // broadcastMessage sends nothing.
                broadcastMessage(domain, topic, array);
                break;

            default:
                LogUtil.e(LOGTAG, "broadcast message is error format --> Message is error.");
                break;
        }
    }

    /**
     * Sends up to 50 messages per broadcast. For example, 120 messages go out as arrays of 50, 50
     * and 20, while 50 or fewer go out as one broadcast. A null array sends nothing.
     */
    private void broadcastMessage(String domain, String topic, JSONArray messages) {
        if (messages != null) {
            int step = 50;
            if (messages.length() <= step) {
                broadcastServiceMessage(domain, topic, messages.toString(), "_G7");
            } else {
                int count = messages.length();
                for (int i = 0; i < count; i += step) {
                    JSONArray temp = new JSONArray();
                    for (int j = 0; j < step && i + j < count; j++) {
                        try {
                            temp.put(messages.get(i + j));
                        } catch (JSONException e) {
                            LogUtil.e(LOGTAG, "get message failed --> JSON exception.", e);
                        }
                    }
                    broadcastServiceMessage(domain, topic, temp.toString(), "_G7");
                }
            }
        }
    }

    /**
     * Parses the message array and returns only entries not already in messageQueue, using
     * Message's equality. Non-specify entries are added to the queue. Specify entries are not, so
     * a repeat is caught only after an app's ack has cached them through ackMessage. A parse
     * failure returns whatever was collected before it.
     */
    @SuppressWarnings("unchecked")
    private JSONArray addReceivedMessageToStore(String topic, String message, boolean specifyMessage) {
        LogUtil.d(LOGTAG, "addReceivedMessageToStore()...");

        JSONArray result = new JSONArray();
        try {
            JSONArray arrays = new JSONArray(message);
            for (int i = 0; i < arrays.length(); i++) {
                JSONObject json = arrays.getJSONObject(i);
                Message msg = new Message(topic, json);

                boolean isDuplicated = messageQueue.contains(msg);
                if (isDuplicated) {
                    LogUtil.d(LOGTAG, "message is duplicated and will be threw away.");
                }

                // Eviction runs before the add and also for duplicates. The queue peaks at 101
                // entries: a size of 101 is cut to 100 before the next add brings it back to 101.
                if (messageQueue.size() > 100) {
                    messageQueue.poll();
                }

                if (!isDuplicated) {
                    if (!specifyMessage) {
                        LogUtil.d(LOGTAG, "it is not a specify message, so add into cache queue.");
                        messageQueue.add(msg);
                    }

                    result.put(msg.getMsg());
                    LogUtil.i(LOGTAG, "add message to cache queue and prepare to broadcast. Right now the queue size is " + messageQueue.size());
                }
            }
        } catch (JSONException e) {
            LogUtil.e(LOGTAG, "new JSONArray failed --> JSON exception", e);
        }
        return result;
    }

    /**
     * Schedules a one-shot RTC alarm that restarts this service with a true boolean extra named
     * key, which prepareStart dispatches on. The request code keeps the three alarms apart: 0 for
     * heartbeat, 1 for heartbeat timeout, 2 for reconnect. RTC alarms do not wake a sleeping
     * device.
     */
    private void setAlarm(String key, int requestCode, long time) {
        LogUtil.d(LOGTAG, "setAlarm()...");

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent("netease.pomelo.push.dl.new.messageservice_V1");
        alarmIntent.setPackage(getPackageName());
        alarmIntent.putExtra(key, true);
        PendingIntent alarmPendingIntent = PendingIntent.getService(this, requestCode, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
        am.set(AlarmManager.RTC, System.currentTimeMillis() + time, alarmPendingIntent);
    }

    /**
     * Rebuilds a PendingIntent matching the one setAlarm created, with the same action, package
     * and request code. AlarmManager can then find and cancel it; extras play no part in that
     * match.
     */
    private void cancelAlarm(String key, int requestCode) {
        LogUtil.d(LOGTAG, "cancelAlarm()...");

        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent("netease.pomelo.push.dl.new.messageservice_V1");
        alarmIntent.setPackage(getPackageName());
        alarmIntent.putExtra(key, true);
        PendingIntent alarmPendingIntent = PendingIntent.getService(this, requestCode, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
        am.cancel(alarmPendingIntent);
    }

    /**
     * With no client the service tears itself down. Otherwise it arms the 20-second timeout alarm,
     * sends a ping and schedules the next heartbeat at the current interval.
     */
    final void sendHeartBeat() {
        LogUtil.d(LOGTAG, "sendHeartBeat()...");

        LogUtil.d(LOGTAG, "send heat beat message to server.");
        if (client == null) {
            onDestroy();
            return;
        } else {
            // The timeout alarm is armed before publishing, so a failed publish or a ping with no
            // pong still reaches the timeout path, which schedules a reconnect.
            setAlarm("com.netease.pomelo.heartbeat.timeout_G7", 1, 20000);
            send(MessageType.ping, null, "{}");

            // For example, with an interval of 60000 the sixth call makes it 120000. Three more
            // doublings would give 960000, which is capped to 600000.
            if (heartbeat_times >= 5) {
                heart_beat_interval = heart_beat_interval * 2;
                //max 10min
                if (heart_beat_interval > 10 * 60 * 1000) {
                    heart_beat_interval = 10 * 60 * 1000;
                }
                LogUtil.i(LOGTAG, "heart beat interval is now: " + heart_beat_interval + "ms");
                heartbeat_times = 0;
            } else {
                heartbeat_times++;
            }

            setAlarm("com.netease.pomelo.heartbeat_G7", 0, heart_beat_interval);
            LogUtil.d(LOGTAG, "heat beat has sent " + heartbeat_times + " round normally, heartbeat interval is now: " + heart_beat_interval + "ms");
        }
    }

    /**
     * Compares the message's "code" field to the expected value. Unparsable JSON or a missing code
     * counts as 0, so the check fails for any nonzero expected code.
     */
    private boolean isSuccess(String message, int code) {
        LogUtil.d(LOGTAG, "isSuccess()...");

        int result = 0;
        try {
            JSONObject json = new JSONObject(message);
            result = json.getInt("code");
        } catch (JSONException e) {
            LogUtil.d(LOGTAG, "get message code failed --> JSON exception", e);
        }
        if (result == code) {
            return true;
        }
        return false;
    }

    /**
     * Returns the "user" field, or null when the message cannot be parsed or has no user.
     */
    private String extractUser(String message) {
        LogUtil.d(LOGTAG, "extractUser()...");

        String account = null;
        try {
            JSONObject json = new JSONObject(message);
            account = json.getString("user");
        } catch (JSONException e) {
            LogUtil.d(LOGTAG, "get message user failed --> JSON exception", e);
        }
        return account;
    }


    /**
     * Parses "users" as "domain:user" pairs joined by ';' into a map from domain to a list of
     * users. For example, "a:u1;a:u2;b:u3" gives {a=[u1,u2], b=[u3]}. A JSON error leaves the map
     * empty or partly filled.
     */
    private Map getFailedUsers(String message) {
        LogUtil.d(LOGTAG, "getFailedUsers()...");

        Map failedUsers = new HashMap();
        try {
            JSONObject json = new JSONObject(message);
            String usersString = json.getString("users");
            if (usersString != null && !usersString.equals("")) {
                String[] users = usersString.split(";");
                for (String user : users) {
                    String domain = user.split(":")[0];
                    String usr = user.split(":")[1];

                    List u;
                    if (!failedUsers.containsKey(domain)) {
                        u = new ArrayList();
                    } else {
                        u = (List) failedUsers.get(domain);
                    }
                    u.add(usr);
                    failedUsers.put(domain, u);
                }
            }
        } catch (JSONException e) {
            LogUtil.e(LOGTAG, "get message domains failed --> JSON exception", e);
        }

        return failedUsers;
    }

    /**
     * Serialises every reconnectMap entry for a reconnect2 message. Users become
     * domain:user:time:signature; broadcast and attachment become domain:time. Each list is joined
     * by ';' and the trailing ';' is cut. For example, domain d with user u at "5" and signature
     * "s" gives users "d:u:5:s". A missing time becomes "0" and a missing signature "". The caller
     * must have a non-null reconnectMap.
     */
    private String getReconnectData() {
        LogUtil.d(LOGTAG, "getReconnectData()...");

        String users = "";
        String broadcast = "";
        String attachment = "";

        for (Object o : reconnectMap.keySet()) {
            String key = (String) o;

            if (!reconnectMap.containsKey(key)) {
                LogUtil.d(LOGTAG, key + " reconnect map is null.");
            } else {
                ReconnectData data = (ReconnectData) reconnectMap.get(key);

                Map u = data.getUsers();
                Map s = data.getSignatures();
                for (Object o2 : u.keySet()) {
                    String user = (String) o2;

                    String v = u.get(user) == null ? "0" : (String) u.get(user);
                    String sig = s.get(user) == null ? "" : (String) s.get(user);
                    // Signed users of this one domain are remembered so a later reconnect2_ack can
                    // report which of them failed.
                    if (key.equals("note.youdao.com") && !sig.equals("") && sig != null) {
                        if (!reconnectUsers.contains(user)) {
                            reconnectUsers.add(user);
                        }
                    }
                    users += key + ":" + user + ":" + v + ":" + sig + ";";
                }

                broadcast += key + ":" + data.getBroadcast() + ";";
                attachment += key + ":" + data.getAttachment() + ";";
            }
        }

        if (!users.equals("")) {
            users = users.substring(0, users.length() - 1);
        }
        if (!broadcast.equals("")) {
            broadcast = broadcast.substring(0, broadcast.length() - 1);
        }
        if (!attachment.equals("")) {
            attachment = attachment.substring(0, attachment.length() - 1);
        }

        String network = DeviceInfo.getNetworkType(getApplicationContext());
        String ips = DeviceInfo.getIp(getApplicationContext());

        return Utils.transformJSONData(MessageType.reconnect2, null, null, this.uuid, broadcast, attachment, users, network, ips);
    }

    /**
     * Dispatches start intents. It registers the start receiver once, applies a log level, and
     * stops this copy if another service announced itself before this one started. Otherwise it
     * records an uninstall request if present, then acts on at most one of the remaining extras in
     * the order checked. A plain intent connects only after a stop or on the first start.
     */
    private void prepareStart(Intent i, int startId) {
        LogUtil.d(LOGTAG, "prepareStart()...");

        isPrepared = true;

        // A null intent comes from onCreate on old platforms and from Android restarting this
        // sticky service. The default intent lets the extra checks below run unchanged.
        if (i == null) {
            i = getIntent();
        }

        if (startReceiver == null) {
            LogUtil.i(LOGTAG, "register start service listener.");
            startReceiver = new ServiceStartReceiver(this);
            this.registerReceiver(startReceiver, new IntentFilter("com.netease.pomelo.startservice_G7"));
        }

        if (i.hasExtra("logLevel")) {
            LogUtil.setLevel(i.getIntExtra("logLevel", Log.DEBUG));
        }

        // Once this copy has started, the pomelo_has_service extra no longer stops it.
        if (i.hasExtra("pomelo_has_service") && !isStarted) {
            LogUtil.d(LOGTAG, "device has another larger version service, no need this service");
            onDestroy();
            stopSelf();

        } else {
            if (i.hasExtra("pomelo_uninstall")) {
                LogUtil.d(LOGTAG, "receive uninstall message");
                String domain = i.getStringExtra("pomelo_uninstall");
                setReconnectData(domain, MessageType.uninstall, null, null);
                // uninstall.dat is read after the next successful connect in tryToConnect, so the
                // uninstall is sent even if the broker cannot be reached now.
                FileUtil.writeValue("uninstall.dat", domain);
            }

            if (i.hasExtra("pomelo_ack_domain") && i.hasExtra("pomelo_ack_message")) {
                LogUtil.d(LOGTAG, "receive ack message extra");
                ackMessage(i.getStringExtra("pomelo_ack_domain"), i.getStringExtra("pomelo_ack_message"));

            } else if (i.hasExtra("pomelo_reconnect_message") && i.hasExtra("pomelo_reconnect_domain")) {
                LogUtil.d(LOGTAG, "receive reconnect message");
                transformDataToReconnectMap(i.getStringExtra("pomelo_reconnect_domain"), i.getStringExtra("pomelo_reconnect_message"));
                // The reconnect data is merged into reconnectMap for that domain first, then
                // forwarded to the server unchanged.
                send(MessageType.reconnect2, null, i.getStringExtra("pomelo_reconnect_message"));

            } else if (i.hasExtra("com.netease.pomelo.cancle_bind_G7")) {
                LogUtil.d(LOGTAG, "receive cancel bind message");

                String str = i.getStringExtra("com.netease.pomelo.cancle_bind_G7");
                // Expects "domain:account". Storing an empty signature keeps the account's
                // timestamp but leaves its token empty in later reconnect data.
                if (str.contains(":") && str.split(":").length >= 2) {
                    setReconnectData(str.split(":")[0], MessageType.bind, str.split(":")[1], "");
                }

            } else if (i.hasExtra("com.netease.pomelo.heartbeat_G7")) {
                LogUtil.d(LOGTAG, "Heartbeat receiver is running...");
                Thread thread = new Thread(new HeartbeatTask(this));
                thread.start();

            } else if (i.hasExtra("com.netease.pomelo.heartbeat.timeout_G7")) {
                LogUtil.d(LOGTAG, "Heartbeat timeout task is running...");
                Thread thread = new Thread(new HeartbeatTimeoutTask(this));
                thread.start();
                // The timeout task runs every time. isReconnected keeps repeated timeouts from
                // scheduling more than one reconnect alarm.
                if (!isReconnected) {
                    LogUtil.d(LOGTAG, "heart beat is timeout and try to reconnect");
                    isReconnected = true;
                    tryToReconnect();
                }

            } else if (i.hasExtra("com.netease.pomelo.reconnect_G7")) {
                LogUtil.d(LOGTAG, "Reconnect time receiver is running...");
                // Each reconnect alarm counts as one retry, even when the client turns out to be
                // connected. tryToConnect resets the count on success.
                retry++;

                if (!isConnected()) {
                    Thread thread = new Thread(new ReconnectTask(this));
                    thread.start();
                }

            } else if (isStopped) {
                // Rebuilds settings and the MQTT client before connecting again after a stop.
                onCreate();
                connect(i, startId);

            } else if (!isStarted && Utils.getServiceVersion(this) <= 1) {
                // A plain start connects only once, and only when Utils.getServiceVersion returns
                // 1 or less.
                connect(i, startId);
                isStarted = true;
            }
        }
    }

    /**
     * The id is the current epoch milliseconds followed by ANDROID_ID, cut to 22 characters. A
     * 13-digit millisecond value leaves room for 9 characters of the device id. It is built once
     * per service instance.
     */
    private void generateClientId() {
        LogUtil.d(LOGTAG, "generateClientId()...");

        if (clientId == null) {
            Date d = new Date();
            clientId = d.getTime() + "";
            clientId += Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            if (clientId.length() > 22) {
                clientId = clientId.substring(0, 22);
            }
            LogUtil.i(LOGTAG, "client id is: " + clientId);
        }
    }

    /**
     * Loads server IPs from local_ip.dat, splitting on '&' as HttpGetResult writes them. When the
     * file holds no value, it saves and uses a single built-in address, so storeIPs is never null
     * after this.
     */
    private void saveLocalIP() {
        LogUtil.d(LOGTAG, "saveLocalIP()...");

        String ips = FileUtil.getProperty("local_ip.dat", "serverIP");
        String ip = "203.0.113.10";
        if (ips != null) {
            if (ips.indexOf("&") != -1) {
                storeIPs = ips.split("&");
            } else {
                storeIPs = new String[1];
                storeIPs[0] = ips;
            }
        } else {
            FileUtil.writeProperty("local_ip.dat", "serverIP", ip);
            storeIPs = new String[1];
            storeIPs[0] = ip;
        }
    }

    /**
     * Updates per-domain reconnect state by type. uninstall removes the domain. bind stores value
     * as the signature of account content and seeds its time with "0". cancel_bindack removes the
     * user. specify, broadcast and attachment raise the stored time only when value is numerically
     * larger; for example, stored "100" with value "90" stays "100". Other types only ensure the
     * domain has an entry.
     */
    @SuppressWarnings("unchecked")
    final void setReconnectData(String domain, MessageType type, String content, String value) {
        LogUtil.d(LOGTAG, "setReconnectData()...");

        if (reconnectMap == null) {
            reconnectMap = new HashMap();
        }
        ReconnectData data = null;
        if (reconnectMap.containsKey(domain)) {
            data = (ReconnectData) reconnectMap.get(domain);
        } else {
            data = new ReconnectData();
        }

        if (type == MessageType.uninstall) {
            if (reconnectMap.containsKey(domain)) {
                reconnectMap.remove(domain);
            }

        } else {
            switch (type) {
                case bind:
                    Map signatures = data.getSignatures();
                    signatures.put(content, value);
                    data.setSignatures(signatures);

                    if (!data.getUsers().containsKey(content)) {
                        data.getUsers().put(content, "0");
                    }
                    break;

                case cancel_bindack:
                    Map s = data.getSignatures();
                    if (s.containsKey(content)) {
                        s.remove(content);
                    }
                    Map u = data.getUsers();
                    if (u.containsKey(content)) {
                        u.remove(content);
                    }
                    data.setUsers(u);
                    data.setSignatures(s);
                    break;

                case specify:
                    Map ss = data.getUsers();
                    // Only an already bound user gets a new time; an unknown user is not added.
                    if (ss.get(content) != null && Long.parseLong(value) > Long.parseLong((String) ss.get(content))) {
                        ss.put(content, value);
                        data.setUsers(ss);
                    }
                    break;

                case broadcast:
                    if (Long.parseLong(value) > Long.parseLong(data.getBroadcast())) {
                        data.setBroadcast(value);
                    }
                    break;

                case attachment:
                    if (Long.parseLong(value) > Long.parseLong(data.getAttachment())) {
                        data.setAttachment(value);
                    }
                    break;
            }
            reconnectMap.put(domain, data);
        }
    }

    /**
     * Merges a reconnect message from another app into this domain's entry. broadcast and
     * attachment values containing "domain:" are stored without that prefix. Each users item of
     * the form [domain:]user:time:signature stores its time and signature; for example, "d:u:5:s"
     * for domain d stores "5" and "s" for u.
     */
    @SuppressWarnings("unchecked")
    private void transformDataToReconnectMap(String domain, String message) {
        LogUtil.d(LOGTAG, "transformDataToReconnectMap()...");

        if (reconnectMap == null) {
            reconnectMap = new HashMap();
        }
        ReconnectData data = null;
        if (reconnectMap.containsKey(domain)) {
            data = (ReconnectData) reconnectMap.get(domain);
        } else {
            data = new ReconnectData();
        }

        try {
            JSONObject json = new JSONObject(message);

            if (json.has("broadcast")) {
                String b = json.getString("broadcast");
                if (b.contains(domain + ":")) {
                    b = b.replace(domain + ":", "");
                    data.setBroadcast(b);
                }
            }

            if (json.has("attachment")) {
                String a = json.getString("attachment");
                if (a.contains(domain + ":")) {
                    a = a.replace(domain + ":", "");
                    data.setAttachment(a);
                }
            }

            if (json.has("users")) {
                String us = json.getString("users");

                String[] users = null;
                if (us.contains(";")) {
                    users = us.split(";");
                } else {
                    users = new String[1];
                    users[0] = us;
                }

                for (String s : users) {
                    if (s.contains(domain + ":")) {
                        s = s.replace(domain + ":", "");
                    }

                    String[] ss = null;
                    if (s.contains(":")) {
                        ss = s.split(":");
                    }
                    if (ss == null || ss.length != 3) {
                        LogUtil.d(LOGTAG, "reconnect data is error format.");
                        // Returning here skips the final put. For a domain not yet in
                        // reconnectMap, nothing from this message is kept; an existing entry keeps
                        // the items parsed before this one.
                        return;
                    } else {
                        data.getUsers().put(ss[0], ss[1]);
                        data.getSignatures().put(ss[0], ss[2]);

                        if (domain.equals("note.youdao.com") && ss[2] != null && !ss[2].equals("") && !reconnectUsers.contains(ss[0])) {
                            reconnectUsers.add(ss[0]);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            LogUtil.e(LOGTAG, "transform data failed --> JSON exception", e);
        }

        reconnectMap.put(domain, data);
    }

    /**
     * Appends the ';'-separated "domains" field of a reconnect2_ack to availableDomains; for
     * example, "a;b" adds a and b. Entries already listed are added again.
     */
    @SuppressWarnings("unchecked")
    private void getDomains(String message) {
        LogUtil.d(LOGTAG, "getDomains()...");

        if (availableDomains == null) {
            availableDomains = new ArrayList();
        }

        try {
            JSONObject json = new JSONObject(message);
            String domainsString = json.getString("domains");
            if (domainsString != null && !domainsString.equals("")) {
                if (!domainsString.contains(";")) {
                    availableDomains.add(domainsString);
                } else {
                    String[] domains = domainsString.split(";");
                    for (String domain : domains) {
                        availableDomains.add(domain);
                    }
                }
            }
        } catch (JSONException e) {
            LogUtil.e(LOGTAG, "get message domains failed --> JSON exception", e);
        }
    }

    /**
     * Reads connection settings, loads stored IPs and the client id, and computes the device uuid.
     * When the host is the preset default, it blocks until HttpGetResult has chosen a host, then
     * creates the MQTT client.
     */
    @Override
    public void onCreate() {
        sharedPrefs = getSharedPreferences("NetEasePushService", Context.MODE_PRIVATE);

        host = sharedPrefs.getString("NETEASE_POMELO_HOST", "gateway.example");
        port = sharedPrefs.getInt("NETEASE_POMELO_PORT", 6002);
        sdkVersion = sharedPrefs.getString("NETEASE_SDK_VERSION", "0.1.0");
        sdkKey = sharedPrefs.getString("NETEASE_SDK_KEY", "error");
        saveLocalIP();
        generateClientId();

        uuid = Utils.generateUUID(this);
        if (host.equals("gateway.example")) {
            HttpGetResult resolver = new HttpGetResult(this);
            FutureTask<String> futureTask = new FutureTask<String>(resolver);
            new Thread(futureTask).start();
            // An interruption makes the loop call get() again. If the task fails with an
            // exception, it is done and host keeps its preset value.
            while (!futureTask.isDone()) {
                try {
                    host = futureTask.get();
                } catch (InterruptedException e) {
                    LogUtil.e(LOGTAG, "Http get request thread failed --> iterrupted exception", e);
                } catch (ExecutionException e) {
                    LogUtil.e(LOGTAG, "Http get request thread failed --> excution exception", e);
                }
            }
        }
        init(host, port);

        try {
            // Takes the major number of the OS release, so "4.4.2" gives 4. A release string that
            // cannot be parsed counts as 5.
            android_version = Integer.parseInt(Build.VERSION.RELEASE.split("\\.")[0]);
        } catch (Exception e) {
            android_version = 5;
        }

        //start service directly on versions below 4.x
        if (android_version < 4 && !isPrepared) {
            // prepareStart sets isPrepared first, so when it calls onCreate again for a stopped
            // service this branch does not run a second time.
            prepareStart(null, 1);
        }
    }

    /**
     * From release 4 every start intent is handled. Below 4, only intents carrying one of the
     * listed extras are handled, because onCreate has already run prepareStart for the plain
     * start.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        LogUtil.d(LOGTAG, "onStart()...");

        if (android_version >= 4 || (intent != null && (intent.hasExtra("pomelo_uninstall") || intent.hasExtra("pomelo_ack_message") || intent.hasExtra("pomelo_reconnect_message") || intent.hasExtra("com.netease.pomelo.cancle_bind_G7") || intent.hasExtra("com.netease.pomelo.heartbeat_G7") || intent.hasExtra("com.netease.pomelo.heartbeat.timeout_G7") || intent.hasExtra("com.netease.pomelo.reconnect_G7")))) {
            prepareStart(intent, startId);
        }
    }

    /**
     * Filters like onStart but catches and logs any exception from prepareStart. START_STICKY asks
     * Android to recreate the service after it is killed, possibly with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(LOGTAG, "onStartCommand()...");

        if (android_version >= 4 || (intent != null && (intent.hasExtra("pomelo_uninstall") || intent.hasExtra("pomelo_ack_message") || intent.hasExtra("pomelo_reconnect_message") || intent.hasExtra("com.netease.pomelo.cancle_bind_G7") || intent.hasExtra("com.netease.pomelo.heartbeat_G7") || intent.hasExtra("com.netease.pomelo.heartbeat.timeout_G7") || intent.hasExtra("com.netease.pomelo.reconnect_G7")))) {
            try {
                prepareStart(intent, startId);
            } catch (Exception e) {
                LogUtil.e(LOGTAG, "start command failed --> exception", e);
            }
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg) {
        LogUtil.d(LOGTAG, "onBind()...");

        return mBinder;
    }

    /**
     * Returning false means onRebind is not called when clients bind again.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.d(LOGTAG, "onUnBind()...");

        return false;
    }

    /**
     * Broadcasts a service-level status with the numeric code under a fixed action ending in _G7,
     * so apps learn about connects, disconnects and send failures.
     */
    final void broadcastSystemInfo(MessageType type, int code) {
        LogUtil.d(LOGTAG, "broadcastSystemInfo()...");

        String jsonMessage = Utils.transformJSONData(type, null, null, String.valueOf(code));
        broadcastServiceMessage("com.netease.pushservice.core.NetEasePushMessageService_V", type.toString(), jsonMessage, "_G7");
    }

    /**
     * Any throwable from the connectivity check counts as no network.
     */
    final boolean isNetworkOpened() {
        LogUtil.d(LOGTAG, "isNetworkOpened()...");

        boolean available;
        try {
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().isAvailable() && connManager.getActiveNetworkInfo().isConnected()) {
                available = true;
                LogUtil.d(LOGTAG, "network is available.");
            } else {
                available = false;
                LogUtil.d(LOGTAG, "network is unavailable.");
            }

        } catch (Throwable e) {
            available = false;
        }
        return available;
    }

    protected boolean isConnected() {
        LogUtil.d(LOGTAG, "isConnected()...");

        return client != null && client.isConnected();
    }

    /**
     * Resets heartbeat backoff and every domain status, cancels both heartbeat alarms, and
     * disconnects the client on a DisconnectTask thread. Afterwards getStatus reports each domain
     * as 0 until the client reconnects.
     */
    final void doConnectionLostWork() {
        LogUtil.d(LOGTAG, "doConnectionLostWork()...");

        heartbeat_times = 0;
        heart_beat_interval = 60 * 1000;
        serviceMap.clear();
        // Clearing this lets connectionLost's following check schedule a fresh reconnect alarm.
        isReconnected = false;

        cancelAlarm("com.netease.pomelo.heartbeat.timeout_G7", 1);
        cancelAlarm("com.netease.pomelo.heartbeat_G7", 0);

        new Thread(new DisconnectTask(this)).start();
        LogUtil.i(LOGTAG, "reset heart beat and now the heart beat interval is " + heart_beat_interval + "ms");
    }

    /**
     * Unregisters both receivers and disconnects. The finally block drops the client and clears
     * isStarted and isPrepared even when the disconnect throws, so only a new onCreate can connect
     * again.
     */
    private void disconnectFromBroker() {
        LogUtil.d(LOGTAG, "disconnectFromBroker()...");

        try {
            //unregister receiver
            if (netReceiver != null) {
                LogUtil.i(LOGTAG, "unregister NetworkConnectionIntentReceiver.");
                unregisterReceiver(netReceiver);
                netReceiver = null;
            }
            if (startReceiver != null) {
                LogUtil.i(LOGTAG, "unregister ServiceStartReceiver.");
                unregisterReceiver(startReceiver);
                startReceiver = null;
            }
        } catch (Exception e) {
            LogUtil.e(LOGTAG, "unregister failed", e);
        }

        try {
            if (client != null) {
                LogUtil.i(LOGTAG, "disconnect from server.");
                client.disconnect();
            }
        } catch (MqttException e) {
            LogUtil.e(LOGTAG, "disconnect failed --> persistence exception", e);
        } finally {
            client = null;
            isStarted = false;
            isPrepared = false;
        }
    }

    /**
     * Also called directly whenever the client is missing. disconnectFromBroker nulls the client
     * first, so the DisconnectTask started by doConnectionLostWork finds no client and only
     * releases the wake lock.
     */
    @Override
    public void onDestroy() {
        LogUtil.d(LOGTAG, "onDestroy()...");

        disconnectFromBroker();
        doConnectionLostWork();
    }

    /**
     * Creates and acquires a partial wake lock only when the field is null. Each acquire must be
     * followed by releaseWakeLock, which nulls the field.
     */
    final void acquireWakeLock() {
        LogUtil.d(LOGTAG, "acquireWakeLock()...");

        if (wakeLock == null) {
            LogUtil.d(LOGTAG, "Acquiring wake lock");
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    /**
     * Called from the MQTT callback. With no network it only broadcasts service_disconnect with
     * code 500. With a network and a dropped client it resets state, broadcasts code 510 and
     * schedules a reconnect alarm.
     */
    public void connectionLost() {
        LogUtil.d(LOGTAG, "connectionLost()...");

        if (!isNetworkOpened()) {
            LogUtil.i(LOGTAG, "network is not available now, service will wait.");
            broadcastSystemInfo(MessageType.service_disconnect, 500);
        } else {
            if (!isConnected()) {
                doConnectionLostWork();
                broadcastSystemInfo(MessageType.service_disconnect, 510);
                if (!isReconnected) {
                    LogUtil.d(LOGTAG, "connection is lost and try to reconnect");
                    isReconnected = true;
                    tryToReconnect();
                }
            }
        }
    }

    /**
     * Errors while releasing are ignored. The field is nulled only after a held lock is released.
     */
    final void releaseWakeLock() {
        LogUtil.d(LOGTAG, "releaseWakeLock()...");

        try {
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
                wakeLock = null;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Dispatches on the topic. A bare type is a system message: uninstallack, pong or
     * reconnect2_ack. "domain/type" carries per-domain acks and messages. Unknown types and topics
     * with more than one '/' are dropped.
     */
    public void publishArrived(String topic, byte[] payload, int qos,
                               boolean retained) {
        LogUtil.d(LOGTAG, "publishArrived()...");

        // new String(payload) decodes with the platform's default charset.
        String message = new String(payload);
        LogUtil.d(LOGTAG, "topic : " + topic + " message: " + message);

        if (!topic.contains("/")) {
            //system message without domain
            MessageType type;
            try {
                type = MessageType.valueOf(topic);
            } catch (IllegalArgumentException e) {
                return;
            }
            switch (type) {
                case uninstallack:
                    LogUtil.d(LOGTAG, "it is a uninstallack message.");
                    FileUtil.deleteFile("uninstall.dat");
                    break;
                case pong:
                    LogUtil.d(LOGTAG, "it is a heartbeat ack message");
                    // A pong cancels the timeout alarm armed by sendHeartBeat, which would
                    // otherwise fire after 20 seconds and schedule a reconnect.
                    cancelAlarm("com.netease.pomelo.heartbeat.timeout_G7", 1);
                    break;
                case reconnect2_ack:
                    getDomains(message);

                    // On code 400, every listed user is removed from reconnect data and announced
                    // as a cancel_bindack on the domain's _S7 action. For the one hard-coded
                    // domain, users also in reconnectUsers are joined with ';' into a single
                    // failedUsers broadcast.
                    if (isSuccess(message, 400)) {
                        Map users = getFailedUsers(message);

                        String failedUsers = "";
                        for (Object o : users.keySet()) {
                            String domain = (String) o;
                            if (users.containsKey(domain)) {
                                if (domain.equals("note.youdao.com")) {

                                    List us = (List) users.get(domain);
                                    for (int i = 0; i < us.size(); i++) {
                                        if (reconnectUsers.contains(us.get(i))) {
                                            if (!failedUsers.equals("")) {
                                                failedUsers += ";";
                                            }
                                            failedUsers += us.get(i);
                                        }
                                    }
                                    reconnectUsers.clear();
                                }

                                List u = (List) users.get(domain);
                                for (Object o2 : u) {
                                    String usr = (String) o2;
                                    setReconnectData(domain, MessageType.cancel_bindack, usr, null);
                                    broadcastServiceMessage(domain, MessageType.cancel_bindack.toString(), domain + ":" + usr, "_S7");
                                }
                            }
                        }

                        if (!failedUsers.equals("")) {
                            broadcastServiceMessage("note.youdao.com", "failedUsers", failedUsers, "_G7");
                        }
                    }
                    break;

                default:
                    break;
            }

        } else {
            //other message
            String[] split = topic.split("/");
            if (split.length != 2) {
                LogUtil.i(LOGTAG, "message arrived is missing information.");
                return;
            }
            String domain = split[0];
            String msgType = split[1];

            LogUtil.d(LOGTAG, "domain: " + domain + " type: " + msgType);
            MessageType type;
            try {
                type = MessageType.valueOf(msgType);
            } catch (IllegalArgumentException e) {
                return;
            }
            LogUtil.d(LOGTAG, "it is a " + type + " message.");
            switch (type) {

                // These fall out of the switch and are forwarded unchanged by the call at the end
                // of the method.
                case bindack:
                case reportInfoack:
                    break;

                case registerack:
                case cancel_bindack:
                    // Code 200 marks the domain 3 on registerack, or removes the user's reconnect
                    // data on cancel_bindack. Any other code sets a registerack domain to 2. Both
                    // acks are then forwarded to the app.
                    if (isSuccess(message, 200)) {
                        if (type == MessageType.registerack) {
                            serviceMap.put(domain, REGISTERED);
                        } else if (type == MessageType.cancel_bindack) {
                            String usr = null;
                            usr = extractUser(message);
                            setReconnectData(domain, MessageType.cancel_bindack, usr, null);
                            broadcastServiceMessage(domain, MessageType.cancel_bindack.toString(), domain + ":" + usr, "_S7");
                        }
                    } else {
                        if (type == MessageType.registerack) {
                            serviceMap.put(domain, REGISTER_FAILED);
                        }
                    }
                    break;

                case specify:
                case broadcast:
                case attachment:
                    JSONArray array;
                    if (type == MessageType.specify) {
                        // Specify messages pass only for domains known from bindAccount or
                        // reconnect2_ack, or once canReceiveMessage is set. Passing true keeps
                        // them out of the duplicate cache until an app acks them.
                        if (canReceiveMessage || (availableDomains != null && availableDomains.contains(domain))) {
                            array = addReceivedMessageToStore(topic, message, true);
                        } else {
                            LogUtil.d(LOGTAG, "domain is not verified, cannot receive message.");
                            // refuseTimes is only ever incremented, so the third refusal in this
                            // instance turns on canReceiveMessage for every domain.
                            refuseTimes++;
                            if (refuseTimes == 3) {
                                canReceiveMessage = true;
                            }
                            return;
                        }
                    } else {
                        array = addReceivedMessageToStore(topic, message, false);
                    }
                    // Returning here broadcasts the message once, as the deduplicated array. A
                    // batch made only of duplicates broadcasts nothing.
                    if (array.length() != 0) {
                        broadcastReceivedMessage(type, domain, topic, array.toString());
                    }
                    return;

                default:
                    LogUtil.i(LOGTAG, "the message is error format.");
                    return;
            }
            // Reached only by the acks that fell through the switch; they are forwarded with their
            // original content.
            broadcastReceivedMessage(type, domain, topic, message);
        }
    }

    /**
     * Opens the MQTT session. On success it arms the first heartbeat, replays reconnect data or
     * asks apps for it, resends pending uninstalls and broadcasts service_connect with code 200.
     * On MqttException it broadcasts code 520, resets state and schedules a reconnect. The wake
     * lock is held for the whole attempt and released in finally.
     */
    final boolean tryToConnect() {
        LogUtil.d(LOGTAG, "tryToConnect()...");

        boolean result = false;
        try {
            String data = Utils.transformJSONData(MessageType.verify, null, null, this.sdkKey, String.valueOf(6002));
            if (client == null) {
                onDestroy();
                stopSelf();
            } else {
                acquireWakeLock();

                canReceiveMessage = false;
                // After this reset, specify messages are refused until reconnect2_ack or
                // bindAccount lists their domain, unless stored reconnect data turns
                // canReceiveMessage back on below.
                availableDomains = null;
                MqttConnectOptions options = new MqttConnectOptions();
                // The session is persistent. The keep-alive is 0x7FFF seconds (32767), so liveness
                // is checked mainly by this service's ping alarms. The broker publishes the verify
                // payload on the verify topic if the connection drops without a clean disconnect.
                options.setCleanSession(false);
                options.setKeepAliveInterval(0x7FFF);
                options.setWill(MessageType.verify.toString(), data.getBytes(), 1, false);
                client.connect(options);
                setAlarm("com.netease.pomelo.heartbeat_G7", 0, heart_beat_interval);
                isReconnected = false;
                retry = 0;

                // With no stored reconnect data it broadcasts a reconnect request to apps.
                // Otherwise it sends that data to the server itself and accepts specify messages
                // right away.
                if (reconnectMap == null) {
                    broadcastServiceMessage("com.netease.pomelo.pushservice.reconnect", MessageType.reconnect.toString(), "", "_S7");
                } else {
                    canReceiveMessage = true;
                    send(MessageType.reconnect2, null, getReconnectData());
                }
                if (FileUtil.dataFileExists("uninstall.dat")) {
                    uninstallSet = FileUtil.getValues("uninstall.dat");
                    sendUninstallMessage();
                }
                broadcastSystemInfo(MessageType.service_connect, 200);
                result = true;
            }

        } catch (MqttException e) {
            LogUtil.e(LOGTAG, "connect to the server failed --> mqtt exception ", e);
            broadcastSystemInfo(MessageType.service_connect_failed, 520);
            doConnectionLostWork();
            tryToReconnect();
        } finally {
            releaseWakeLock();
        }
        return result;
    }

    /**
     * Picks the delay from retry and arms the reconnect alarm. Retry 0 uses
     * Utils.randomWaitTime(30000). Retries 1 to 5 use randomWaitTime(60000 × retry), so retry 3
     * passes 180000. Later retries wait a fixed 300000 ms.
     */
    private void tryToReconnect() {
        LogUtil.d(LOGTAG, "tryToReconnect()...");

        if (retry == 0) {
            waitTime = Utils.randomWaitTime(30 * 1000);
            LogUtil.d(LOGTAG, "first time to reconnect and sleep " + waitTime + "ms");
        } else {
            LogUtil.d(LOGTAG, "now it has retried " + retry + " times to connect to the server");
            if (retry <= 5) {
                waitTime = Utils.randomWaitTime(60 * 1000 * retry);
            }
            if (retry > 5) {
                waitTime = 5 * 60 * 1000;
            }
            LogUtil.d(LOGTAG, "now wait " + waitTime + "ms");
        }

        setAlarm("com.netease.pomelo.reconnect_G7", 2, waitTime);
    }

    /**
     * Publishes at QoS 1 on the bare type topic, or on Utils.transformTopic's topic when a domain
     * is given. Calls from binder threads and AckThread are serialised. Failures are broadcast as
     * service_send_failed rather than thrown: 540 for persistence, 550 for an illegal argument,
     * 530 when not connected, 560 otherwise.
     */
    synchronized void send(MessageType type, String domain, String message) {
        LogUtil.d(LOGTAG, "send()...");

        String top = null;
        if (domain == null) {
            top = type.toString();
        } else {
            top = Utils.transformTopic(type, domain);
        }
        LogUtil.d(LOGTAG, "send topic: " + top + " domain: " + domain);
        try {
            if (this.client == null) {
                onDestroy();
            } else {
                acquireWakeLock();
                client.publish(top, message.getBytes(), 1, false);
            }
        } catch (MqttPersistenceException e) {
            LogUtil.e(LOGTAG, "send message failed --> persistence exception ", e);
            broadcastSystemInfo(MessageType.service_send_failed, 540);
        } catch (IllegalArgumentException e) {
            LogUtil.e(LOGTAG, "send message failed --> illegalArgument exception ", e);
            broadcastSystemInfo(MessageType.service_send_failed, 550);
        } catch (MqttException e) {
            if (e.getReasonCode() == MqttException.REASON_CODE_CLIENT_NOT_CONNECTED) {
                LogUtil.e(LOGTAG, "send message failed --> connection is broken ", e);
                broadcastSystemInfo(MessageType.service_send_failed, 530);
            } else {
                LogUtil.e(LOGTAG, "send message failed --> mqtt exception ", e);
                broadcastSystemInfo(MessageType.service_send_failed, 560);
            }
        } finally {
            releaseWakeLock();
        }
    }

    /**
     * Stops the service when init left no client. Otherwise it broadcasts the start action,
     * connects only if a network is up, and registers the connectivity receiver once.
     */
    synchronized void start(Intent intent, int startId) {
        LogUtil.d(LOGTAG, "start()...");

        if (client == null) {
            LogUtil.i(LOGTAG, "client is null, stop service.");
            onDestroy();
            stopSelf();

        } else {
            broadcastServiceAction("com.netease.pomelo.startservice_G7");
            if (isNetworkOpened()) {
                tryToConnect();
            }
            if (netReceiver == null) {
                LogUtil.i(LOGTAG, "register network listener.");
                netReceiver = new NetworkConnectionIntentReceiver(this);
                this.registerReceiver(netReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

}
