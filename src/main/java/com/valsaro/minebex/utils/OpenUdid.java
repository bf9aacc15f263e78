/*
 * Keeps a device id stable. An id that is present and not in the known-bad set is returned
 * unchanged. Otherwise a new SHA-1 id is built from device values, saved to preferences, and
 * synced through `UdidManager`. The inputs of the last generation are kept in `debugInfo` until
 * `flushDebugInfo` logs them once.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.minebex.log.MineBexLogger;

import org.udid.UdidManager;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 多udid收集
 */
public class OpenUdid {

    // 已知无效的udid，遇到时重新生成
    public static Set<String> KNOWN_BAD_UDIDS = new HashSet<>(Arrays.asList(
            "a5f5faddde9e9f02",
            "8e17f7422b35fbea",
            "35c2d6d77db35d12",
            "1733c369d3c07ff0",
            "59c65691de94ae51",
            "63c9661bd860cfb4",
            "50ffc2124c1c9928",
            "3a50210f026e7460",
            "3284872f6c4f6eca",
            "767d46d6ba3fab38",
            "6c459d0bc4a1ce49",
            "75de592cc7577661",
            "ffab8d252a5b6114",
            "414add0ce7c5b644",
            "7f484d391f8c32b2",
            "197b7f17f6fd402e",
            "31aced50345eea71",
            "b355730f3a8a626a",
            "f064cb41defdef6",
            "766029d769090a02",
            "8a3c1559848625bc",
            "4b02ea45ed742074",
            "fcb4f9d24e8cdb54",
            "b9ac4ec356a00dcf",
            "51b450a02d5e26be",
            "9f1b9be776669d53",
            "9e972e4976546dcb",
            "780e2c5023c135b5",
            "c8515ad65e302f8f",
            "89c9f53202910057",
            "514cb460d56f9330"));


    /**
     * The `udid` argument only feeds `debugInfo`. `androidId` is always empty here, so the random
     * part depends on `imei` and `mac` alone.
     */
    private static String generateUdid(Context context, String udid) {
        String androidId = "";
        String imei = DeviceInfo.getImei(context);
        if (imei == null) {
            imei = "";
        }

        String mac = DeviceInfo.getSubscriberId(context);
        String random = "";
        // 没有可用的设备标识时使用随机数
        if (TextUtils.isEmpty(androidId) && TextUtils.isEmpty(imei)) {
            // `mac` holds `DeviceInfo.getSubscriberId`. A random part is added only when `imei` is
            // empty and `mac` is empty or `"02:00:00:00:00:00"`.
            if (TextUtils.isEmpty(mac) || TextUtils.equals(mac, "02:00:00:00:00:00")) {
                // A 64-bit random number is written in hex. Without it, devices with no
                // identifiers would all hash the same empty input.
                random = new BigInteger(64, new SecureRandom()).toString(16);
            }
        }
        // With real device values, the same inputs always give the same id. The random part makes
        // each regeneration differ.
        String id = SecurityUtils.sha1(androidId + imei + mac + random);
        debugInfo = "oldUdid: " + udid + " newUdid: " + id + " androidId: " + androidId + " imei: " + imei + " mac: " + mac + " random: " + random;
        return id;
    }

    public static String getUdid(Context context, String udid) {
        // Null or empty ids and ids found in `KNOWN_BAD_UDIDS` fall through to regeneration.
        if (!TextUtils.isEmpty(udid) && !KNOWN_BAD_UDIDS.contains(udid)) {
            return udid;
        }

        // The new id is saved before it is returned.
        udid = generateUdid(context, udid);
        saveUdid(context, udid);
        return udid;
    }

    private static void saveUdid(Context context, String udid) {
        try {
            // The id is written to file `"openudid_prefs"` under key `"openudid"`. Any exception
            // from saving or syncing is caught and only printed.
            SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("openudid", udid);
            editor.apply();
            UdidManager.sync(context);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public static String debugInfo = "";

    /**
     * Logs the pending generation record at most once, then clears it. Calling again without a new
     * generation logs nothing.
     */
    public static void flushDebugInfo() {
        try {
            if (!TextUtils.isEmpty(debugInfo)) {
                MineBexLogger.log("multi_udid_log: " + debugInfo);
                debugInfo = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
