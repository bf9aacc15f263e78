/*
 * Classifies the device's current connection as no network, Wi-Fi, a mobile APN group or unknown,
 * and also answers whether any Wi-Fi or any network at all is connected. detectNetworkType keeps
 * its result in a static cache that getNetworkType reuses until a caller forces a new check. For
 * mobile networks it first reads the "user" column of the preferred APN row, then falls back to
 * matching the network's extra info against known APN names. The two connectivity checks scan
 * every NetworkInfo each time and keep no state.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

public class NetUtils {

    public static final String TAG = "NetUtils";

    public static final String CT_WAP_APN = "ctwap";
    public static final String CT_NET_APN = "ctnet";

    public static final String CM_WAP_APN = "cmwap";
    public static final String CM_NET_APN = "cmnet";

    public static final String NET_3G_APN = "3gnet";
    public static final String WAP_3G_APN = "3gwap";
    public static final String UNI_WAP_APN = "uniwap";
    public static final String UNI_NET_APN = "uninet";

    /**
     * Codes returned by detectNetworkType and getNetworkType.
     */
    public static final int TYPE_NO_NETWORK = 0; // 无网络
    public static final int TYPE_WIFI = 1; // wifi网络
    public static final int TYPE_WAP = 3; // cmwap,3gwap,uniwap
    public static final int TYPE_NET = 4; // cmnet, 3gnet, uninet
    public static final int TYPE_CT_WAP = 5; // ctwap
    public static final int TYPE_CT_NET = 6; // ctnet
    public static final int TYPE_UNKNOWN = 7; // 未知类型

    /**
     * Content URI queried for the preferred APN row whose "user" column decides the CT types.
     */
    public static Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");
    /**
     * -1 means not yet detected; any other value is returned as it is until a forced detection.
     */
    private static int cachedNetworkType = -1;


    public static int getNetworkType(Context context) {
        return detectNetworkType(context, false);
    }

    /**
     * @param context @param forceDetect true表示强制重新检测网络状态，不使用缓存值
     * @return network type
     */
    public static int detectNetworkType(Context context, boolean forceDetect) {
        if (cachedNetworkType == -1 || forceDetect) {
            // Resetting to -1 lets the checks below tell whether any branch has set a type yet.
            cachedNetworkType = -1;

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // A missing or unavailable active network gives TYPE_NO_NETWORK.
            if (ni == null || !ni.isAvailable()) {
                cachedNetworkType = TYPE_NO_NETWORK;
            } else {
                int type = ni.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    cachedNetworkType = TYPE_WIFI;
                } else if (type == ConnectivityManager.TYPE_MOBILE) {
                    try {
                        // Any exception from querying or reading the cursor is swallowed, leaving
                        // the type at -1 so the extra-info check still runs.
                        Cursor c = context.getContentResolver().query(
                                PREFERRED_APN_URI, null, null, null, null);
                        if (c != null) {
                            try {
                            c.moveToFirst();
                            String user = c.getString(c.getColumnIndex("user"));
                            if (!TextUtils.isEmpty(user)) {
                                // Only a prefix is matched, so a user such as "ctwap_x" gives
                                // TYPE_CT_WAP; ctwap is tested before ctnet.
                                if (user.startsWith(CT_WAP_APN)) {
                                    cachedNetworkType = TYPE_CT_WAP;
                                } else if (user.startsWith(CT_NET_APN)) {
                                    cachedNetworkType = TYPE_CT_NET;
                                }
                            }
                            } finally {
                                c.close();
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        if(cachedNetworkType == -1){
                            String extraInfo = ni.getExtraInfo();
                            if (extraInfo != null) {
                                // Lowercasing before the exact matches means "CMWAP" maps to
                                // TYPE_WAP and "3GNET" to TYPE_NET; any other value leaves the
                                // type at -1.
                                String lowExtraInfo = extraInfo.toLowerCase();
                                if (TextUtils.equals(lowExtraInfo, CM_WAP_APN) || TextUtils.equals(lowExtraInfo, WAP_3G_APN) || TextUtils.equals(lowExtraInfo, UNI_WAP_APN)) {
                                    cachedNetworkType = TYPE_WAP;
                                } else if (TextUtils.equals(lowExtraInfo, CM_NET_APN) || TextUtils.equals(lowExtraInfo, NET_3G_APN) || TextUtils.equals(lowExtraInfo, UNI_NET_APN)) {
                                    cachedNetworkType = TYPE_NET;
                                }
                            }
                        }
                    }catch (Exception e){
                    }
                }
            }
            // Mobile networks that match no APN name and active types other than Wi-Fi and mobile
            // all end up as TYPE_UNKNOWN.
            if (cachedNetworkType == -1) {
                cachedNetworkType = TYPE_UNKNOWN;
            }
        }
        return cachedNetworkType;
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }

        // 捕获Java安全管理器类SecurityException异常
        try {

            // Scans every network, not only the active one, and returns true for the first that is
            // CONNECTED with the type name "WIFI", compared without case.
            NetworkInfo[] infoArr = manager.getAllNetworkInfo();
            if (infoArr == null) {
                return false;
            }

            for (NetworkInfo info : infoArr) {
                if (info.getState() == NetworkInfo.State.CONNECTED
                        && info.getTypeName().equalsIgnoreCase("WIFI"))
                    return true;
            }
        } catch (SecurityException e) {
        }

        return false;
    }

    /** True when a mobile (cellular) network is connected; false as isWifiConnected gives it. */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            NetworkInfo[] infoArr = manager.getAllNetworkInfo();
            if (infoArr == null) {
                return false;
            }
            for (NetworkInfo info : infoArr) {
                if (info.getState() == NetworkInfo.State.CONNECTED && info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return true;
                }
            }
        } catch (SecurityException e) {
        }
        return false;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }

        // 捕获Java安全管理器类SecurityException异常
        try {

            // Any connected network of any type gives true; a missing manager, a null array, no
            // connected entry or any exception gives false.
            NetworkInfo[] infoArr = manager.getAllNetworkInfo();
            if (infoArr == null) {
                return false;
            }

            for (NetworkInfo info : infoArr) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        return false;
    }
}
