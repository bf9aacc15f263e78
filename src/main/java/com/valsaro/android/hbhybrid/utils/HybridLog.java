/*
 * Process-wide logger whose warnings go to a host-set ILog when one is present, otherwise to
 * logcat at WARN under the "Hybrid" tag; setLogger(null) returns to logcat.
 */
package com.valsaro.android.hbhybrid.utils;

import android.util.Log;

/**
 * Hybrid 日志：宿主通过 setLogger 接入自己的日志，未接入时写到 logcat。
 */
public class HybridLog {

    public static final String DEFAULT_TAG = "Hybrid";

    public interface ILog {
        int print(String tag, String message, int level);
    }

    private static final HybridLog sInstance = new HybridLog();

    private ILog mLogger;

    public static HybridLog getInstance() {
        return sInstance;
    }

    public void setLogger(ILog logger) {
        mLogger = logger;
    }

    /**
     * Returns the ILog's result, or the byte count from Log.w.
     */
    public int logWithDefaultTag(String message) {
        if (mLogger != null) {
            return mLogger.print(DEFAULT_TAG, message, Log.WARN);
        }
        return Log.w(DEFAULT_TAG, message);
    }
}
