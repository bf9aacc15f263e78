/*
 * Reads the HMS app id that HuaweiAgent asks a token for. The app declares it as meta-data
 * "com.huawei.hms.client.appid" with the value "appid=<id>"; a missing entry gives "".
 */
package com.valsaro.android.uranus.hw;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

class AppIdHelper {
    private static final String META_APP_ID = "com.huawei.hms.client.appid";

    static String getAppId(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = ai.metaData == null ? null : ai.metaData.get(META_APP_ID);
            if (value == null) {
                return "";
            }
            String appId = String.valueOf(value);
            return appId.startsWith("appid=") ? appId.substring("appid=".length()) : appId;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
