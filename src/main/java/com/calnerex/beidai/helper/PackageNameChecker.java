/*
 * Tells which host app this code runs in by comparing the application package name exactly with
 * fixed literals. AppGlobals.application must already be set when these are called, and at most
 * one check can be true.
 */
package com.calnerex.beidai.helper;

import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;

public class PackageNameChecker {

    public static boolean isBeidaiApp() {
        return TextUtils.equals("com.calnerex.beidai", AppGlobals.application.getPackageName());
    }

    public static boolean isBeidianApp() {
        return TextUtils.equals("com.valsaro.beidian", AppGlobals.application.getPackageName());
    }

    public static boolean isMinebexApp() {
        return TextUtils.equals("com.valsaro.minebex", AppGlobals.application.getPackageName());
    }

    public static boolean isBeifanliApp() {
        return TextUtils.equals("com.valsaro.beifanli", AppGlobals.application.getPackageName());
    }
}
