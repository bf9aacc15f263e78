/*
 * Detects whether a given app-store package is installed and new enough to hand updates to.
 * isYingYongBaoAvailable checks the HBUpdateConfig switch first, then calls isAppInstalled. The
 * minimum version code it passes is raised on devices matched by isXIAOMI or isVIVO and is zero
 * elsewhere; isVIVO gets its answer by running getprop through getProp.
 */
package com.valsaro.android.update.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.valsaro.android.update.HBUpdateConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class AppUtils {
    private final static String PKG_NAME_YYB = "com.tencent.android.qqdownloader";

    /**
     * 判断应用宝是否可用
     */
    public static boolean isYingYongBaoAvailable(Context context) {
        boolean yybAvailable = false;
        if (HBUpdateConfig.isIsOpenYybUpdate()) {
            // With 0 as the minimum, any installed version with a non-negative version code
            // passes.
            yybAvailable = isAppInstalled(context, PKG_NAME_YYB, isXIAOMI() || isVIVO() ? 7042130 : 0);
        }
        return yybAvailable;
    }

    public static boolean isAppInstalled(Context context, String pkgName, int minVersionCode) {
        if (TextUtils.isEmpty(pkgName) || context == null) {
            return false;
        }
        try {
            // A missing package throws NameNotFoundException, which ends in the false return
            // below.
            PackageInfo ai = context.getPackageManager().getPackageInfo(pkgName, 0);
            return ai.versionCode >= minVersionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isXIAOMI() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    private static boolean isVIVO() {
        // Any non-empty value for this system property counts as a match.
        return !TextUtils.isEmpty(getProp("ro.vivo.os.version"));
    }

    public static String getProp(String property) {
        String lineStr = null;
        BufferedReader input = null;
        try {
            // Runs the getprop shell command and keeps only the first line of its output; null
            // comes back when nothing is printed or the command fails with IOException.
            java.lang.Process p = Runtime.getRuntime().exec("getprop " + property);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            lineStr = input.readLine();
            input.close();
        } catch (IOException ex) {
            lineStr = null;
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lineStr;
    }
}
