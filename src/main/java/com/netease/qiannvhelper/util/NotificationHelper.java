/*
 * Shows and cancels the playback notification, id 100, built from a custom RemoteViews layout;
 * showing it again replaces the earlier one. Its play/pause and close buttons carry PendingIntents
 * that start a service with the record action, the record, progress -1 and a flag: 1 under the
 * pause icon, 0 under the play icon and 2 on the close button.
 */
package com.netease.qiannvhelper.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.netease.qiannvhelper.R;
import com.netease.qiannvhelper.bean.RecordBean;

public class NotificationHelper {

    public static void cancelNotification(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(100);
    }

    /**
     * Request codes 0, 1 and 2 keep the PendingIntents apart, since intents differing only in
     * extras would otherwise share one; FLAG_UPDATE_CURRENT refreshes the extras of an existing
     * one.
     */
    public static void showNotification(Context context, RecordBean song, boolean isPlaying) {
        RemoteViews view = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
        view.setTextViewText(R.id.notification_title, song.name);
        // The button is hidden on API level 9 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
            view.setViewVisibility(R.id.notification_button, View.GONE);
        } else {
            view.setViewVisibility(R.id.notification_button, View.VISIBLE);
        }
        Intent intent = new Intent("com.netease.tongren.action.RECORD");
        intent.setPackage(context.getPackageName());
        intent.putExtra("record_data", song);
        intent.putExtra("progress", -1);
        PendingIntent pendingIntent;
        if (isPlaying) {
            view.setImageViewResource(R.id.notification_play, R.drawable.btn_notification_pause);
            intent.putExtra("flag", 1);
            pendingIntent = PendingIntent.getService(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            view.setImageViewResource(R.id.notification_play, R.drawable.btn_notification_play);
            intent.putExtra("flag", 0);
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        view.setOnClickPendingIntent(R.id.notification_play, pendingIntent);
        intent = new Intent("com.netease.tongren.action.RECORD");
        intent.setPackage(context.getPackageName());
        intent.putExtra("record_data", song);
        intent.putExtra("progress", -1);
        intent.putExtra("flag", 2);
        pendingIntent = PendingIntent.getService(context, 2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        view.setOnClickPendingIntent(R.id.notification_close, pendingIntent);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContent(view);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // The body reuses the close PendingIntent, so tapping the notification sends flag 2, and
        // auto-cancel then removes it.
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(true);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(100, builder.build());
    }
}
