/*
 * Reads one value from the application's manifest meta-data, using the package manager of the
 * global application.
 */
package com.valsaro.minebex.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;

import java.util.Set;

public final class MetaDataUtils {

    public static Object getMetaData(String key) {
        // A null or empty key throws before any lookup happens.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("key can not empty");
        }
        Object value = null;
        try {
            try {
                PackageManager packageManager = AppGlobals.getApplication().getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(AppGlobals.getApplication().getPackageName(),
                        PackageManager.GET_META_DATA);
                if (applicationInfo.metaData != null) {
                    Set<String> keySet = applicationInfo.metaData.keySet();
                    // Scans every key and keeps the last match; the result is null when the key is
                    // absent or there is no meta-data.
                    for (String key_set : keySet) {
                        if (key.equals(key_set)) {
                            value = applicationInfo.metaData.get(key_set);
                        }
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                // A missing package is only printed; this path and the outer catch for any other
                // Throwable both return whatever value holds, normally null.
                e.printStackTrace();
            }
        } catch (Throwable e) {
            return value;
        }
        return value;
    }
}
