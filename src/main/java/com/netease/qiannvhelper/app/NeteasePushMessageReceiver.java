/*
 * Turns push-service broadcasts into system notifications. onReceive reads the message extra as a
 * JSON array and takes the alert and content from each entry. For topics ending in "specify" it
 * acknowledges the message and shows an entry only when its user matches the stored account.
 * showAlert attaches the raw content to a broadcast intent under "key_content".
 * TaskNotificationReceiver also calls showNotification.
 */
package com.netease.qiannvhelper.app;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.netease.mylibrary.net.Logger;
import com.netease.pushservice.core.ServiceManager;
import com.netease.qiannvhelper.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONException;

public class NeteasePushMessageReceiver extends BroadcastReceiver {

    /**
     * Used as the notification id and as the PendingIntent request code, then incremented. Each
     * notification therefore gets its own id and its own pending intent instead of replacing the
     * previous one.
     */
    private static int notificationId = 1;

    public static void showNotification(Context context,String title,String content,Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(content)
                ;
        builder.setDefaults(Notification.DEFAULT_SOUND|Notification.DEFAULT_VIBRATE|Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);
        if (intent != null) {
        // Because the request code is unique per notification, FLAG_UPDATE_CURRENT does not
        // overwrite the extras of an earlier notification's intent.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pIntent);
        }

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(notificationId++, builder.build());
    }

    private void showAlert(Context context,String alert,String content) {
        Logger.log("收到的通知 alert："+alert+" content:"+content);
        try {
            // The content must itself be a JSON object; if it cannot be parsed, no notification is
            // shown.
            JSONObject json = new JSONObject(content);
            String des = "";
            if (json.has("des")) {
                des = json.getString("des");
            }

            // The raw content travels under "key_content", the same extra key NotificationReceiver
            // reads to decide which screen to open.
            Intent intent = new Intent("com.netease.tongren.action.NOTIFICATION");
            intent.putExtra("key_content", content);
            showNotification(context, alert, des, intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String topic = intent.getStringExtra("topic");
        String message = intent.getStringExtra("message");
        Logger.log("receive topic:" + topic);
        Logger.log("receive message:" + message);

        try {
            // A payload that is not a JSON array, or an entry without a "message" object holding
            // alert and content, throws and ends the loop.
            JSONArray messages = new JSONArray(message);
            int n = messages.length();
            for (int i = 0; i < n; i++) {
                JSONObject entry = messages.getJSONObject(i);
                JSONObject inner = entry.getJSONObject("message");
                String alert = inner.getString("alert");
                String content = inner.getString("content");

                // A null topic throws here, and the catch below swallows it.
                if (topic.endsWith("specify")) {
                    //the ack information need to send to netease push server
                    ServiceManager serviceManager = ServiceManager.getInstance();
                    serviceManager.init(context.getApplicationContext());

                    // get account
                    SharedPreferences prefs = context.getSharedPreferences("netease_push", Activity.MODE_PRIVATE);
                    String account = prefs.getString("account", "");

                    //get domain
                    String domain = serviceManager.getProperty("NETEASE_DOMAIN");

                    //send ack information to netease push server
                    if (!TextUtils.isEmpty(domain)) {
                        // The whole message string is acknowledged, once for each entry in the
                        // array.
                        serviceManager.ackMessage(context, domain, message);
                    }

                    String user = entry.getString("user");
                    // An empty stored account never matches, so nothing addressed to a user is
                    // shown until an account has been saved.
                    if (account.length() > 0 && account.equals(user)) {
                        showAlert(context, alert, content);
                    }
                } else {
                    showAlert(context, alert, content);
                }
            }


        } catch (Exception e) {
            // Any failure skips every remaining entry in the array.
            e.printStackTrace();
        }
    }
}
