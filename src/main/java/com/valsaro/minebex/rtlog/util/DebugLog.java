/*
 * Wraps android.util.Log under one tag behind a static switch that starts off. Every call is a
 * no-op returning 0 until setEnabled(true) is called.
 */
package com.valsaro.minebex.rtlog.util;

import android.util.Log;

/**
 * Debug logging utility for RtLog module
 */
public final class DebugLog {
    private static final String TAG = "RtLog";
    /**
     * Static and shared by all callers; as a plain field, a change made on one thread is not
     * guaranteed to be seen at once by another.
     */
    private static boolean enabled = false;

    private DebugLog() {
    }

    public static void setEnabled(boolean enabled) {
        DebugLog.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static int verbose(String msg) {
        if (enabled) {
            // When enabled, the result is what android.util.Log returns, the number of bytes
            // written.
            return Log.v(TAG, msg);
        }
        return 0;
    }

    public static int verbose(String msg, Throwable tr) {
        if (enabled) {
            return Log.v(TAG, msg, tr);
        }
        return 0;
    }

    public static int debug(String msg) {
        if (enabled) {
            return Log.d(TAG, msg);
        }
        return 0;
    }

    public static int debug(String msg, Throwable tr) {
        if (enabled) {
            return Log.d(TAG, msg, tr);
        }
        return 0;
    }

    public static int info(String msg) {
        if (enabled) {
            return Log.i(TAG, msg);
        }
        return 0;
    }

    public static int info(String msg, Throwable tr) {
        if (enabled) {
            return Log.i(TAG, msg, tr);
        }
        return 0;
    }

    public static int verboseFormat(String format, Object... args) {
        if (enabled) {
            // Formatting happens only when enabled, so disabled calls do not pay for
            // String.format.
            return Log.v(TAG, String.format(format, args));
        }
        return 0;
    }
}
