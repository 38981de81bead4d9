/*
 * Static helpers over one private SharedPreferences file. The file holds a flag saying the
 * guidance has been shown and the last known app version record. saveVersionInfo writes every
 * VersionInfo field plus a check timestamp, and loadVersionInfo reads them back into a new
 * VersionInfo. Keys that are missing fall back to defaults, so loading before any save yields
 * version code 0, empty strings, false flags and checkTime 0.
 */
package com.netease.mylibrary.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.mylibrary.params.VersionInfo;

public class AppPrefs {
    /**
     * The flag is only ever written as true; nothing in this class clears it.
     */
    public static void setGuidanceShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("my_library_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("guidance_has_been_showed", true);
        // apply writes to disk in the background, but the in-memory value updates at once, so
        // isGuidanceShown sees true immediately afterwards.
        editor.apply();
    }

    public static void saveVersionInfo(Context context, VersionInfo version) {
        SharedPreferences prefs = context.getSharedPreferences("my_library_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // A null version still updates version_check_time, so a check can be recorded without
        // storing any version data.
        if (version != null) {
            editor.putInt("version_code", version.versionCode);
            editor.putString("version_name", version.versionName);
            editor.putString("version_title", version.title);
            editor.putString("version_content", version.content);
            editor.putString("version_url", version.url);
            editor.putBoolean("version_is_enforce", version.enforce);
            editor.putString("version_time", version.time);
            editor.putBoolean("version_ignore", version.ignore);
        }
        // Wall-clock milliseconds at the time of this save; loadVersionInfo returns it as
        // checkTime.
        editor.putLong("version_check_time", System.currentTimeMillis());
        editor.apply();
    }

    public static boolean isGuidanceShown(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("my_library_data", Context.MODE_PRIVATE);
        return prefs.getBoolean("guidance_has_been_showed", false);
    }

    public static VersionInfo loadVersionInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("my_library_data", Context.MODE_PRIVATE);
        VersionInfo version = new VersionInfo();
        // getInt throws when version_code is stored as a non-int; the fallback then reads it as a
        // string, so a stored "12" loads as 12.
        try {
            version.versionCode = prefs.getInt("version_code", 0);
        } catch (Exception e) {
            String versionCodeStr = prefs.getString("version_code", "0");
            // If the stored string is not a number, Integer.valueOf throws and the exception
            // propagates out of this method.
            version.versionCode = Integer.valueOf(versionCodeStr);
        }
        version.versionName = prefs.getString("version_name", "");
        version.title = prefs.getString("version_title", "");
        version.content = prefs.getString("version_content", "");
        version.url = prefs.getString("version_url", "");
        version.enforce = prefs.getBoolean("version_is_enforce", false);
        version.time = prefs.getString("version_time", "");
        version.ignore = prefs.getBoolean("version_ignore", false);
        // checkTime comes only from the timestamp that saveVersionInfo writes, never from a field
        // of the VersionInfo that was saved.
        version.checkTime = prefs.getLong("version_check_time", 0);
        return version;
    }
}
