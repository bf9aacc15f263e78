/*
 * Keeps the update settings in static fields that last only as long as the process, and the dialog
 * history in the private "hb_update" preferences file. Show times are stored once per version,
 * under "show_time_" followed by the version code, so each version is tracked on its own. The
 * ignored md5 is a single entry that each save overwrites.
 */
package com.valsaro.android.update;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 升级配置：进程内的开关，以及按版本记录的弹窗时间和忽略的 md5（SharedPreferences）。
 */
public class HBUpdateConfig {
    private static final String PREFS_NAME = "hb_update";
    private static final String KEY_SHOW_TIME = "show_time_";
    private static final String KEY_IGNORE_MD5 = "ignore_md5";

    /**
     * Null until setUpdateUrl is called.
     */
    private static String updateUrl;
    private static boolean httpsSupport = false;
    /**
     * These flags start false on every process start; nothing here persists them.
     */
    private static boolean updateForce = false;
    private static boolean updateSilent = false;
    private static boolean disableMarketDownload = false;
    private static boolean isOpenYybUpdate = false;
    private static boolean updateIgnoreNotShown = false;
    private static boolean sendUpdateDialogBroadcast = false;
    private static String mTmastUri;
    private static String mYybVia;

    public static String getUpdateUrl() {
        return updateUrl;
    }

    public static void setUpdateUrl(String url) {
        updateUrl = url;
    }

    public static boolean isHttpsSupport() {
        return httpsSupport;
    }

    public static boolean isUpdateForce() {
        return updateForce;
    }

    public static void setUpdateForce(boolean force) {
        updateForce = force;
    }

    public static boolean isUpdateSilent() {
        return updateSilent;
    }

    public static void setUpdateSilent(boolean silent) {
        updateSilent = silent;
    }

    public static boolean isDisableMarketDownload() {
        return disableMarketDownload;
    }

    public static void setDisableMarketDownload(boolean disable) {
        disableMarketDownload = disable;
    }

    /**
     * 是否交给应用宝升级
     */
    public static boolean isIsOpenYybUpdate() {
        return isOpenYybUpdate;
    }

    /**
     * 是否隐藏“不再提醒”
     */
    public static boolean isUpdateIgnoreNotShown() {
        return updateIgnoreNotShown;
    }

    public static boolean isSendUpdateDialogBroadcast() {
        return sendUpdateDialogBroadcast;
    }

    public static String getmTmastUri() {
        return mTmastUri;
    }

    public static String getmYybVia() {
        return mYybVia;
    }

    /**
     * 记录某个版本的弹窗时间；Long.MAX_VALUE 表示不再提醒
     */
    public static void saveShowTime(Context context, int versionCode, long time) {
        // Example: version 120 is stored under "show_time_120"; apply writes the file in the
        // background.
        prefs(context).edit().putLong(KEY_SHOW_TIME + versionCode, time).apply();
    }

    /**
     * 0 if the dialog was never shown for this version
     */
    public static long getShowTime(Context context, int versionCode) {
        // Reads the same per-version key that saveShowTime writes.
        return prefs(context).getLong(KEY_SHOW_TIME + versionCode, 0L);
    }

    public static void saveIgnoreMd5(Context context, String md5) {
        // A single key, so saving a new md5 replaces the one saved before it.
        prefs(context).edit().putString(KEY_IGNORE_MD5, md5).apply();
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context so that the preferences are not tied to the calling screen.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
