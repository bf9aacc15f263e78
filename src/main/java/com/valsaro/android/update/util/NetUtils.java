/*
 * Classifies the current connection as none, Wi-Fi, one of several carrier WAP/NET access points,
 * or other, and offers plain Wi-Fi and any-connection checks. checkNetworkType caches its result
 * in the static mNetType, so later calls return the first answer until forceCheck is passed. For
 * mobile data it reads the preferred-APN row first for ctwap/ctnet users, then the network's extra
 * info for the other APN names. Anything still unmatched becomes TYPE_OTHER_NET.
 */
package com.valsaro.android.update.util;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

public class NetUtils {
    public static final String TAG = "NetUtils";
    /**
     * Result codes of checkNetworkType: TYPE_WIFI is 1 and the remaining codes run 3 to 7.
     */
    public static final int TYPE_NET_WORK_DISABLED = 0; // 网络不可用
    public static final int TYPE_CM_CU_WAP = 3; // 移动联通wap
    public static final int TYPE_CM_CU_NET = 4; // 移动和联通net
    public static final int TYPE_CT_WAP = 5; // 电信wap
    public static final int TYPE_CT_NET = 6; // 电信net
    public static final int TYPE_OTHER_NET = 7; // 其他网络

    public static final int TYPE_WIFI = 1; // wifi网络

    /**
     * APN names compared with the lowercased extra info, or, for the two ctwap/ctnet prefixes,
     * with the APN user name.
     */
    public static final String CMWAP = "cmwap"; // 移动联通wap
    public static final String CMNET = "cmnet"; // 移动联通net
    public static final String CTWAP = "ctwap"; // 电信 wap
    public static final String CTNET = "ctnet"; // 电信net

    public static final String UNIWAP = "uniwap"; // 联通wap
    public static final String WAP_3G = "3gwap"; // 联通3gwap
    public static final String UNINET = "uninet";
    public static final String NET_3G = "3gnet";

    public static Uri PREFERRED_APN_URI = Uri
            .parse("content://telephony/carriers/preferapn");

    /**
     * -1 means not yet determined; the value is shared process-wide, so one caller's forced check
     * changes what every other caller gets.
     */
    private static int mNetType = -1;

    public static int checkNetworkType(Context cxt) {
        return checkNetworkType(cxt, false);
    }

    public static int checkNetworkType(Context cxt, boolean forceCheck) {

        // The cached answer wins unless the caller asks for a fresh check.
        if (mNetType != -1 && !forceCheck) {
            return mNetType;
        }
        // Reset so the branches below can tell whether anything matched.
        mNetType = -1;
        ConnectivityManager connectivityManager = (ConnectivityManager) cxt
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, or one that is not available, falls to the else branch and yields
        // TYPE_NET_WORK_DISABLED.
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            int nType = activeNetInfo.getType();
            if (nType == ConnectivityManager.TYPE_WIFI) {
                Log.i("", "=====================>wifi网络");
                mNetType = TYPE_WIFI;
            } else if (nType == ConnectivityManager.TYPE_MOBILE) {
                try {
                    Cursor c = cxt.getContentResolver().query(
                            PREFERRED_APN_URI, null, null, null, null);
                    if (c != null) {
                        try {
                        // The first row of the preferred APN is read; only a non-empty user value
                        // is examined.
                        c.moveToFirst();
                        final String user = c.getString(c
                                .getColumnIndex("user"));
                        if (!TextUtils.isEmpty(user)) {
                            String proxy = c.getString(c
                                    .getColumnIndex("proxy"));
                            Log.i("", "=====================>代理：" + proxy);
                            // Prefix match, so a user such as ctwap followed by a suffix still
                            // counts; any other user leaves mNetType at -1.
                            if (user.startsWith(CTWAP)) {
                                Log.i("", "=====================>电信wap网络");
                                mNetType = TYPE_CT_WAP;
                            } else if (user.startsWith(CTNET)) {
                                mNetType = TYPE_CT_NET;
                            }
                        }
                        } finally {
                            c.close();
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // Runs only when the APN user did not match a ctwap or ctnet prefix.
                    if (mNetType == -1) {
                        String extraInfo = activeNetInfo.getExtraInfo();
                        Log.i("", "netMode ================== " + extraInfo);
                        if (extraInfo != null) {
                            // Lowercased and then compared exactly, so "CMWAP" maps to
                            // TYPE_CM_CU_WAP but "cmwap:1" matches nothing and later becomes
                            // TYPE_OTHER_NET.
                            extraInfo = extraInfo.toLowerCase();
                            if (TextUtils.equals(extraInfo, CMWAP)
                                    || TextUtils.equals(extraInfo, WAP_3G)
                                    || TextUtils.equals(extraInfo, UNIWAP)) {
                                Log.i("", "=====================>移动联通wap网络");
                                mNetType = TYPE_CM_CU_WAP;
                            } else if (TextUtils.equals(extraInfo, CMNET)
                                    || TextUtils.equals(extraInfo, NET_3G)
                                    || TextUtils.equals(extraInfo, UNINET)) {
                                mNetType = TYPE_CM_CU_NET;
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else {
            Log.i("", "=====================>无网络");
            mNetType = TYPE_NET_WORK_DISABLED;
        }
        // 非wifi和已知的几个接入点，我们归到其他类别中
        if (mNetType == -1) {
            mNetType = TYPE_OTHER_NET;
        }
        return mNetType;
    }


    /**
     * WIFI is available?
     *
     * @return boolean
     */
    @SuppressWarnings("deprecation")
    public static boolean isWifiAvailable(Context context) {
        // Scans every network the manager reports rather than only the active one, and returns
        // true as soon as a connected entry's type name equals WIFI in any case. A
        // SecurityException is treated as no Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        try {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos == null) {
                return false;
            }
            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                        return true;
                    }
                }
            }
        } catch (SecurityException e) {

        }
        return false;
    }

    /**
     * Like isWifiAvailable but accepts any connected network, and swallows every exception,
     * returning false.
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetWorkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return false;
        }
        try {
            NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
            if (networkInfos == null) {
                return false;
            }
            for (NetworkInfo networkInfo : networkInfos) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }
}
