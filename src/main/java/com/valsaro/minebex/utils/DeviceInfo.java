/*
 * Static facade over the device and app facts the rest of the app asks for: screen size, version,
 * channel, udid, phone identifiers, network type and the client-info JSON sent with requests.
 * Screen, dp and the package and signature checks hand on to CommonUtils; the udid goes through
 * OpenUdid. Phone identifiers need a permission the app may lack, and then read as "".
 */
package com.valsaro.minebex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;
import com.valsaro.minebex.AppGlobals;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DeviceInfo {

    private static String sUdid;
    private static String sClientInfo;

    public static Context getContext() {
        return AppGlobals.getApplication();
    }

    /**
     * True when the installed app is a debuggable build.
     */
    public static boolean isDebuggable() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebugMode() {
        return isDebuggable() || Consts.debugFlag;
    }

    public static boolean isSignatureValid() {
        return CommonUtils.isSignatureValid();
    }

    public static boolean isPackageMatch() {
        return CommonUtils.isOfficialPackage();
    }

    /**
     * Xiaomi devices, where the Uranus push channel and the MIUI status bar flags apply.
     */
    public static boolean isUranusEnabled() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static String getChannel() {
        return getChannel(getContext());
    }

    /**
     * The build flavour is the distribution channel.
     */
    public static String getChannel(Context context) {
        if (TextUtils.isEmpty(AppGlobals.channel)) {
            AppGlobals.channel = com.valsaro.beifanli.BuildConfig.FLAVOR;
        }
        return AppGlobals.channel;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = context == null ? null : getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionName2(Context context) {
        return getVersionName(context);
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = context == null ? null : getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Read from the stored value in "openudid_prefs"; OpenUdid makes and stores a new one when it
     * is missing or known to be bad.
     */
    public static synchronized String getUdid(Context context) {
        if (TextUtils.isEmpty(sUdid)) {
            String stored = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE)
                    .getString("openudid", null);
            sUdid = OpenUdid.getUdid(context, stored);
        }
        return sUdid;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSubscriberId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm == null ? null : tm.getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getCpuAbi() {
        return Build.SUPPORTED_ABIS != null && Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static int getScreenWidth(Context context) {
        return CommonUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return CommonUtils.getScreenHeight(context);
    }

    /**
     * Width by height in pixels, e.g. "1080x1920".
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static int dpToPx(Context context, float dp) {
        return CommonUtils.dpToPx(context, dp);
    }

    /**
     * "WIFI" on Wi-Fi, "MOBILE" on another connection, "" without one.
     */
    public static String getNetworkType() {
        Context context = getContext();
        if (context == null) {
            return "";
        }
        int type = NetUtils.getNetworkType(context);
        if (type == NetUtils.TYPE_WIFI) {
            return "WIFI";
        }
        return type == NetUtils.TYPE_NO_NETWORK ? "" : "MOBILE";
    }

    /**
     * URL-encoded client info, as request URLs append it; built once.
     */
    public static String getClientInfo() {
        if (TextUtils.isEmpty(sClientInfo)) {
            sClientInfo = buildClientInfo(false);
        }
        return sClientInfo;
    }

    /**
     * The client info JSON: platform, versions, model, channel, udid and screen. With plain set it
     * is returned as JSON text, otherwise URL-encoded.
     */
    public static String buildClientInfo(boolean plain) {
        Context context = getContext();
        JsonObject info = new JsonObject();
        info.addProperty("os", "android");
        info.addProperty("os_version", getOsVersion());
        info.addProperty("model", getDeviceModel());
        info.addProperty("brand", getManufacturer());
        if (context != null) {
            info.addProperty("app_version", getVersionName(context));
            info.addProperty("channel", getChannel(context));
            info.addProperty("udid", getUdid(context));
            info.addProperty("screen", getScreenSize(context));
        }
        String json = info.toString();
        if (plain) {
            return json;
        }
        try {
            return URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return json;
        }
    }
}
