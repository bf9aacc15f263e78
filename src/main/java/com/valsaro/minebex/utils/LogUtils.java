/*
 * Thin wrappers over android.util.Log that write only while the static enabled flag is true and
 * otherwise return 0 without logging; the methods here read none of the other flags.
 */
package com.valsaro.minebex.utils;

import android.util.Log;

public class LogUtils {
    public static boolean enabled = true;
    public static boolean fileLogEnabled = false;
    public static String logTag = "";
    public static String logPrefix = "";

    public static boolean traceEnabled = false;
    public static boolean crashReportEnabled = false;
    public static boolean networkLogEnabled = false;
    public static boolean dbLogEnabled = false;
    public static boolean performanceLogEnabled = false;
    public static boolean bridgeLogEnabled = false;
    public static boolean hookLogEnabled = false;

    @SuppressWarnings("unused")
    public static int info(String tag, String msg) {
        // Returns what Log returns, the number of bytes written, or 0 when logging is disabled.
        return enabled ? Log.i(tag, msg) : 0;
    }

    @SuppressWarnings("unused")
    public static int debug(String tag, String msg) {
        return enabled ? Log.d(tag, msg) : 0;
    }

    @SuppressWarnings("unused")
    public static int verbose(String tag, String msg) {
        return enabled ? Log.v(tag, msg) : 0;
    }

    @SuppressWarnings("unused")
    public static int error(String tag, String msg) {
        return enabled ? Log.e(tag, msg) : 0;
    }

    public static int errorWithStack(String tag, Throwable e) {
        // The full stack trace of e becomes the message and is logged at error level.
        return enabled ? Log.e(tag, Log.getStackTraceString(e)) : 0;
    }

    public static int warn(String tag, String msg) {
        return enabled ? Log.w(tag, msg) : 0;
    }
}
