/*
 * Reads the running app's versionName from its own PackageInfo; a lookup failure reaches the
 * caller as NameNotFoundException.
 */
package com.valsaro.android.hbhybrid.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class HybridUtils {

    /**
     * 当前 App 的 versionName，写进 WebView 的 UserAgent
     */
    public static String getAppVersion(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }
}
