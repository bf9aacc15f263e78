/*
 * Most getters read Build or the PackageManager afresh on each call. Channel and udid are static
 * values that are null until their setters run. The network checks are handed to NetUtils.
 */
package com.valsaro.android.update.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

/**
 * 升级请求用到的设备和应用信息；渠道和 udid 由应用启动时设置。
 */
public class DeviceConfig {
    private static String channel;
    private static String udid;

    public static void setChannel(String channel) {
        DeviceConfig.channel = channel;
    }

    /**
     * Returns the stored channel whatever context is passed; null before setChannel.
     */
    public static String getChannel(Context context) {
        return channel;
    }

    public static void setUdid(String udid) {
        DeviceConfig.udid = udid;
    }

    public static String getUdid() {
        return udid;
    }

    /**
     * Whether the update logs are on: "adb shell setprop log.tag.HBUpdate DEBUG".
     */
    public static boolean isDebug() {
        return Log.isLoggable("HBUpdate", Log.DEBUG);
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Flags 0 asks for no extra package data; only versionCode is read.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is reported as version 0 if the lookup fails.
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getApplicationLabel(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // String.valueOf turns the label CharSequence into a plain String.
        return String.valueOf(context.getPackageManager().getApplicationLabel(info));
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    public static String getOS(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * "wifi", "mobile" or "none"
     */
    public static String getNetType(Context context) {
        // Wi-Fi is tested first, so a Wi-Fi connection reports "wifi"; any other connection counts
        // as "mobile".
        if (NetUtils.isWifiAvailable(context)) {
            return "wifi";
        }
        return NetUtils.isNetWorkAvailable(context) ? "mobile" : "none";
    }

    public static boolean isOnline(Context context) {
        return NetUtils.isNetWorkAvailable(context);
    }

    public static boolean isWiFiAvailable(Context context) {
        return NetUtils.isWifiAvailable(context);
    }
}
