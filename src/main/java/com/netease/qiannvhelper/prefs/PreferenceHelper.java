/*
 * Static helpers that read and write app settings, the stored player and the stored queue in one
 * SharedPreferences file named qiannv_helper, opened in private mode (0). Every write goes through
 * an editor and apply(), which updates the in-memory values at once and saves to disk in the
 * background. Savers and getters share key strings, so a key renamed in one method must be renamed
 * in its partner. Absent keys fall back to defaults that differ from getter to getter.
 */
package com.netease.qiannvhelper.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.qiannvhelper.bean.PlayerBean;
import com.netease.qiannvhelper.bean.QueueBean;

public class PreferenceHelper {
    /**
     * Overwrites the whole mask; getNotificationMask reads it back.
     */
    public static void saveNotificationMask(Context context,int newMask){
        SharedPreferences settings=context.getSharedPreferences("qiannv_helper", 0);
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("notification_mask", newMask);
        editor.apply();
    }
    
    public static void saveBoolean(Context context,String key,boolean value){
        SharedPreferences settings=context.getSharedPreferences("qiannv_helper", 0);
        SharedPreferences.Editor editor=settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    
    /**
     * Unset keys read as true, the same default that toggleBoolean assumes.
     */
    public static boolean getBooleanSetting(Context context,String key){
        SharedPreferences settings=context.getSharedPreferences("qiannv_helper", 0);
        return settings.getBoolean(key, true);
    }

   public static int getNotificationMask(Context context){
        SharedPreferences settings=context.getSharedPreferences("qiannv_helper", 0);
        // With no stored mask, the constant 0x0001f is returned, so a fresh install behaves as if
        // that mask had been saved.
        return settings.getInt("notification_mask", 0x0001f);
    }
   
   public static void saveMaintenanceUrl(Context context, String url){
        SharedPreferences settings=context.getSharedPreferences("qiannv_helper", 0);
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("maintenance_url", url);
        editor.apply();
   }
   
   public static String getMaintenanceUrl(Context context) {
       SharedPreferences settings=context.getSharedPreferences("qiannv_helper", 0);
       // Returns null, not an empty string, when no URL has been saved.
       return settings.getString("maintenance_url", null);
   }
   
  public static void saveTopNotification(Context context, String notification){
        SharedPreferences settings=context.getSharedPreferences("qiannv_helper", 0);
        SharedPreferences.Editor editor=settings.edit();
        editor.putString("top_notification", notification);
        editor.apply();
   }
   
   public static String getTopNotification(Context context) {
       SharedPreferences settings=context.getSharedPreferences("qiannv_helper", 0);
       // Unlike getMaintenanceUrl, a missing value comes back as an empty string.
       return settings.getString("top_notification", "");
   }

    /**
     * All four keys go into one editor, so a single apply stores them together. A bean emptied by
     * clear stores an empty player_id, which getPlayer then treats as no player.
     */
    public static void savePlayer(Context context, PlayerBean playerBean) {
        SharedPreferences settings = context.getSharedPreferences("qiannv_helper", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("player_id", playerBean.playerId);
        editor.putString("player_career", playerBean.career);
        editor.putString("player_sex", playerBean.sex);
        editor.putString("player_name", playerBean.name);
        editor.apply();
    }

    public static PlayerBean getPlayer(Context context) {
        // Null means no usable player: either the id is missing or empty, or one of the other
        // three values is absent.
        PlayerBean playerBean = null;
        SharedPreferences settings = context.getSharedPreferences("qiannv_helper", 0);
        String playerId = settings.getString("player_id", null);
        if (!TextUtils.isEmpty(playerId)) {
            String career = settings.getString("player_career", null);
            // A partly saved player, for example one whose id is present but whose career was
            // removed, gives null rather than a bean with gaps.
            if (career == null) {
                return null;
            }
            String sex = settings.getString("player_sex", null);
            if (sex == null) {
                return null;
            }
            String name = settings.getString("player_name", null);
            if (name == null) {
                return null;
            }
            playerBean = new PlayerBean();
            playerBean.playerId = playerId;
            playerBean.career = career;
            playerBean.sex = sex;
            playerBean.name = name;
        }
        return playerBean;
    }

    public static void clearPlayer(Context context) {
        SharedPreferences settings = context.getSharedPreferences("qiannv_helper", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("player_id");
        editor.remove("player_career");
        editor.remove("player_sex");
        editor.remove("player_name");
        editor.apply();
    }

    /**
     * Returns the raw id, which may be null or empty; getPlayer applies the stricter checks.
     */
    public static String getPlayerId(Context context) {
        SharedPreferences settings = context.getSharedPreferences("qiannv_helper", 0);
        return settings.getString("player_id", null);
    }

    public static void saveQueue(Context context, QueueBean queueBean) {
        SharedPreferences settings = context.getSharedPreferences("qiannv_helper", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("queue_id", queueBean.id);
        editor.putString("queue_area_name", queueBean.areaName);
        editor.putString("queue_name", queueBean.name);
        editor.apply();
    }

    public static QueueBean getQueue(Context context) {
        SharedPreferences settings = context.getSharedPreferences("qiannv_helper", 0);
        // Never returns null: each missing field is filled with the placeholder "??", the same as
        // a field saved with that text.
        QueueBean queueBean = new QueueBean();

        queueBean.id = settings.getString("queue_id", "??");
        queueBean.areaName = settings.getString("queue_area_name", "??");
        queueBean.name = settings.getString("queue_name", "??");
        return queueBean;
    }

    /**
     * Removes the queue fields but leaves queue_status, which clearQueueStatus or resetQueueStatus
     * removes separately.
     */
    public static void clearQueue(Context context) {
        SharedPreferences settings = context.getSharedPreferences("qiannv_helper", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("queue_id");
        editor.remove("queue_area_name");
        editor.remove("queue_name");
        editor.apply();
    }

    public static int getQueueStatus(Context context){
        SharedPreferences settings=context.getSharedPreferences("qiannv_helper", 0);
        // Defaults to 0 when nothing is stored, which is also what removal through
        // clearQueueStatus or resetQueueStatus leads back to.
        return settings.getInt("queue_status", 0);
    }

    public static void saveQueueStatus(Context context,int status){
        SharedPreferences settings=context.getSharedPreferences("qiannv_helper", 0);
        SharedPreferences.Editor editor=settings.edit();
        editor.putInt("queue_status", status);
        editor.apply();
    }

    public static void clearQueueStatus(Context context){
        SharedPreferences settings=context.getSharedPreferences("qiannv_helper", 0);
        SharedPreferences.Editor editor=settings.edit();
        editor.remove("queue_status");
        editor.apply();
    }

    /**
     * Performs the same removal as clearQueueStatus.
     */
    public static void resetQueueStatus(Context context) {
        SharedPreferences settings = context.getSharedPreferences("qiannv_helper", 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove("queue_status");
        editor.apply();
    }

  /**
   * Reads with default true before flipping, so the first toggle of an unset key stores false, and
   * getBooleanSetting then also reports false.
   */
  public static void toggleBoolean(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("qiannv_helper", 0);
        boolean isOpen = settings.getBoolean(key, true);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, !isOpen);
        editor.apply();
    }
}
