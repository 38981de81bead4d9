/*
 * Reads device facts through Android system services: model, OS and app version, screen size,
 * hardware and network identifiers, network type and location. Identifier and location lookups
 * first ask PackageManager whether the app holds the needed permission, and most lookups turn
 * exceptions into a log line and a null return. getUniqueId combines several identifiers into one
 * SHA-1 hex string. requestLocation stores its LocationManager in a static field that
 * removeLocationUpdates uses later, so removal only acts after a request has run.
 */
package com.netease.loginapi.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.netease.loginapi.LoginLog;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DeviceUtil {
    /*
     * 返回设备型号
     */
    public static String getModel() {
        return Build.MODEL;
    }

    public static String getModelWithoutSpaces() {
        // Removes only plain spaces, so "Pixel 7 Pro" becomes "Pixel7Pro".
        return Build.MODEL.replace(" ", "");
    }

    /*
     * 返回操作系统名字
     */
    public static String getOsName() {
        return "android";
    }
    public static String getAppVersion(Context context) {
        // "?" is returned when the package manager cannot find this package.
        String version = "?";
        try {
            version =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0)
                            .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LoginLog.logWarn("DeviceUtil", LoginLog.toStackString(e));
        }
        return version;
    }

    /*
     * 返回操作系统版本的SDK版本号
     */
    public static String getSdkVersion() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static String getScreenSize(Context context) {
        if (context == null) {
            return null;
        }
        // Returns the default display's size in pixels as width*height, for example "1080*1920".
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        windowManager.getDefaultDisplay().getMetrics(dm);

        int width = dm.widthPixels;
        int height = dm.heightPixels;

        return width + "*" + height;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceId(Context context) {
        int me = context.getPackageManager().checkPermission(
                Manifest.permission.READ_PHONE_STATE, context.getPackageName());
        // Without READ_PHONE_STATE this returns an empty string. Exceptions from the telephony
        // call reach the caller, and getDeviceIdSafe catches them.
        if (me == PackageManager.PERMISSION_GRANTED) {   // check permission here.
            TelephonyManager telM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telM.getDeviceId();
        } else {
            return "";
        }
    }


    public static String getWifiMacAddress(Context context) {
        int me = context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_WIFI_STATE, context.getPackageName());
        if (me == PackageManager.PERMISSION_GRANTED) {   // check permission here.
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            // A null connection info leads to null, just as a missing permission does.
            if (wifiInfo != null) {
                return wifiInfo.getMacAddress();
            }
        } else {
            LoginLog.logInfo("DeviceUtil", "Failed to get mac address due to Application does not have permission " +
                    Manifest.permission.ACCESS_WIFI_STATE + ".");
        }
        return null;
    }

    public static String getMacAddress(Context context) {
        try {
            // There is no permission check here. Any failure, including a null WifiInfo, is logged
            // and yields null.
            WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMan.getConnectionInfo();
            String macAddress = wifiInfo.getMacAddress();
            return macAddress;

        } catch (Exception e) {
            LoginLog.logInfo("DeviceUtil", "getMacAddress fail: " + LoginLog.toStackString(e));
        }

        return null;
    }

    public static String getDeviceIdSafe(Context context) {
        String id = null;
        try {
            // Callers therefore see the id, an empty string when the permission is missing, or
            // null when the lookup throws.
            id = getDeviceId(context);
        } catch (Exception e) {
            LoginLog.logInfo("DeviceUtil", "getDeviceId fail: " + LoginLog.toStackString(e));
        }
        return id;
    }

    public static String getNetworkOperator(Context context) {
        try {
            TelephonyManager telM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Returns whatever TelephonyManager reports; null comes back only when the lookup
            // throws.
            String portable = telM.getNetworkOperator();
            return portable;
        } catch (Exception e) {
            LoginLog.logInfo("DeviceUtil", LoginLog.toStackString(e));
        }
        return null;
    }

    public static String getNetworkType(Context context) {
        try {
            int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
            // Wi-Fi takes priority over cellular. When the active network is Wi-Fi, the telephony
            // type is never read.
            if (!isWifiConnected(context)) {
                TelephonyManager telM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                networkType = telM.getNetworkType();
            } else {
                // -1 表示 WIFI
                networkType = -1;
            }

            return networkTypeName(networkType);
        } catch (Exception e) {
            LoginLog.logInfo("DeviceUtil", LoginLog.toStackString(e));
        }
        return null;
    }

    private static String networkTypeName(int networkType) {
        String retName = "UNKNOWN";
        // The -1 label cannot clash with the TelephonyManager cases below, because duplicate case
        // labels would not compile. Unlisted values keep their number, so 99 gives "UNKNOWN_99".
        switch (networkType) {
            case -1:
                retName = "WIFI";
                break;

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                retName = "UNKNOWN";
                break;
            // 2G
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                retName = "2G";

                break;
            // 3G
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                retName = "3G";

                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                retName = "4G";

                break;

            default:
                retName = "UNKNOWN_" + networkType;
                break;
        }
        return retName;
    }

    public static String getUniqueId(Context context) {
        String deviceId = getDeviceIdSafe(context);
        String androidId = getAndroidId(context);
        if (androidId == null || androidId.toLowerCase().equals("9774d56d682e549c")) {
            androidId = "";// 过滤掉这个固定的 androidId
        }
        String mac = getWifiMacAddress(context);

        // A null device id is concatenated as the text "null", while a null android id or MAC
        // becomes empty. Example: id "", android id "abc", no MAC and model "Pixel" hash the
        // string "abcPixel".
        String s = deviceId + androidId + (mac == null ? "" : mac) + getModel();
        s = sha1(s);
        LoginLog.logInfo("DeviceUtil", "uniqueId: " + s);

        // sha1 returns null only when hashing throws, and callers then get an empty string.
        return s == null ? "" : s;
    }

    private static boolean hasFineLocationPermission(Context context) {
        int me = context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_FINE_LOCATION, context.getPackageName());
        if (me == PackageManager.PERMISSION_GRANTED) {   // check permission here.
            return true;
        }
        return false;
    }

    private static boolean hasCoarseLocationPermission(Context context) {
        int me = context.getPackageManager().checkPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION, context.getPackageName());
        if (me == PackageManager.PERMISSION_GRANTED) {   // check permission here.
            return true;
        }
        return false;
    }

    /**
     * Shared by requestLocation and removeLocationUpdates. Each request replaces it, so removal
     * uses the manager from the latest request.
     */
    private static LocationManager locationManager;

    public static void requestLocation(Context context, LocationListener listener, Looper looper) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS stays the provider unless no last GPS fix was read and a network provider exists. A
        // fix goes unread when there is no GPS provider, no fine permission, or no cached fix.
        // Example: fine permission, no cached GPS fix and a network provider present means updates
        // come from NETWORK_PROVIDER.
        String providerName = LocationManager.GPS_PROVIDER;
        Location gpsLocation = null;
        try {
            if (locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER) && hasFineLocationPermission(context)) {
                gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (gpsLocation == null && locationManager.getAllProviders().contains(LocationManager.NETWORK_PROVIDER)) {
                providerName = LocationManager.NETWORK_PROVIDER;
            }
            if (hasFineLocationPermission(context) || hasCoarseLocationPermission(context)) {
                // Updates are delivered on the given looper with a minimum interval of 300000 ms
                // (5 minutes) and a minimum distance of 100 meters. Without fine or coarse
                // permission nothing is requested.
                locationManager.requestLocationUpdates(providerName, 300000L, 100.0f, listener, looper);
            }
        } catch (Exception e) {
            LoginLog.logWarn("DeviceUtil", LoginLog.toStackString(e));
        }
    }

    public static void removeLocationUpdates(LocationListener listener, Context context) {
        try {
            // Removal is skipped if requestLocation never ran, the listener is null, or neither
            // location permission is held. The trailing log line runs in every case.
            if (locationManager != null && listener != null
                    && (hasFineLocationPermission(context) || hasCoarseLocationPermission(context))) {
                locationManager.removeUpdates(listener);
                LoginLog.logInfo("DeviceUtil", "remove location update");
            }
        } catch (Exception e) {
            LoginLog.logWarn("DeviceUtil", LoginLog.toStackString(e));
        }
        LoginLog.logInfo("DeviceUtil", "remove location update000");
    }

    private static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager connectivity =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, getActiveNetworkInfo gives null, the NullPointerException is
            // caught and the result is false. Only a type name of exactly "WIFI" returns true.
            NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
            String type = activeNetInfo.getTypeName();
            return type.equals("WIFI");
        } catch (Exception e) {
            LoginLog.logInfo("DeviceUtil", LoginLog.toStackString(e));
        }

        return false;
    }

    private static String sha1(String s) {
        String p = null;
        try {
            // Signum 1 keeps the number non-negative. toString(16) writes lowercase hex without
            // leading zeros, so a digest whose first byte is 0x0F yields 39 characters instead of
            // 40.
            p = new BigInteger(1,
                    MessageDigest.getInstance("SHA").digest(s.getBytes("UTF-8"))).toString(16);
        } catch (NoSuchAlgorithmException e) {
            LoginLog.logWarn("DeviceUtil", LoginLog.toStackString(e));
        } catch (UnsupportedEncodingException e) {
            LoginLog.logWarn("DeviceUtil", LoginLog.toStackString(e));
        }
        return p;
    }
}
