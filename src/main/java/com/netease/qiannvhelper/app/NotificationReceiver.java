/*
 * Opens the screen a tapped notification points to. onReceive reads the JSON content from
 * "key_content", and buildIntent maps its "type" to a target activity and extras. The intent is
 * then started from the current TrackingActivity if one is held, or otherwise from the receiver
 * context as a new task. For "app" and "pc_queue" the target is the app's current top activity,
 * falling back to TabHostActivity.
 */
package com.netease.qiannvhelper.app;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.netease.mylibrary.WebViewActivity;
import com.netease.qiannvhelper.TabHostActivity;
import com.netease.qiannvhelper.TrackingActivity;

import org.json.JSONObject;
import org.json.JSONException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Returns the class of the top activity in the first running task that belongs to this
     * package, or null when none does.
     */
    private String getTopActivityClassName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1000);
        String myPackageName = context.getPackageName();
        for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
            if (myPackageName.equals(taskInfo.topActivity.getPackageName())) {
                return taskInfo.topActivity.getClassName();
            }
        }

        return null;
    }

    private Intent buildIntent(Context context,String content,String className) throws JSONException {
        JSONObject json = new JSONObject(content);
        String type = json.getString("type");
        Intent intent = new Intent();

        // "activity" opens TabHostActivity on the tab named by the "name" field, and "queue" opens
        // it on the "queue" tab.
        switch (type) {
            case "activity": {
                intent.setClass(context, TabHostActivity.class);
                intent.putExtra("activity_name",json.getString("name"));
                return intent;
            }
            case "queue": {
                intent.setClass(context,TabHostActivity.class);
                intent.putExtra("activity_name", "queue");
                return intent;
            }
            // Both types reopen whichever activity was on top and pass the optional "des" text as
            // "app_msg", which is empty when the field is missing.
            case "pc_queue":
            case "app": {
                String des = "";
                if (json.has("des")) {
                    des = json.getString("des");
                }
                intent.setClassName(context, className);
                intent.putExtra("app_msg", des);
                return intent;
            }
            case "web": {
                String url = json.getString("url");
                try {
                    intent.setClass(context, WebViewActivity.class);
                    // The URL arrives percent-encoded; for example "a%20b" decodes to "a b".
                    intent.putExtra("url", URLDecoder.decode(url, "UTF-8"));
                    intent.putExtra("title",json.getString("title"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
                return intent;
            }
        }

        // Any other type returns null, and the caller then starts nothing.
        return null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String content = intent.getStringExtra("key_content");
        if(TextUtils.isEmpty(content))
            return;
        try{
            String defaultClassName = TabHostActivity.class.getName();
            // Null when none of the app's activities is on top of a task.
            String className = getTopActivityClassName(context);
            if(className != null)
                defaultClassName = className;

            TrackingActivity activity = MyApplication.getInstance().getTrackingActivity();
            if(activity != null){
                // A missing "type", "name", "url" or "title" field throws JSONException and
                // nothing is started.
                Intent target = buildIntent(context, content, defaultClassName);
                if(target == null)
                    return;
                target.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(target);
            }else{
                Intent target = buildIntent(context, content, defaultClassName);
                if(target == null)
                    return;
                // NEW_TASK is needed because a receiver context is not an activity and cannot
                // start one into an existing task.
                target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(target);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

    }
}
