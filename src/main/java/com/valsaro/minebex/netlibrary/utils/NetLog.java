/*
 * Routes diagnostic log lines to a pluggable ILog, set through setLogger on the single shared
 * instance. Without a logger, or when the logger reports itself not loggable, every call is
 * dropped.
 */
package com.valsaro.minebex.netlibrary.utils;

import android.text.TextUtils;
import android.util.Log;

public class NetLog {
    /**
     * 网络信息接入日志
     */
    public static final String TAG_NET_INFO = "NetInfo";
    private static final String DIAGNOSIS_TAG = "network_diagnosis";
    private static NetLog instance = new NetLog();
    private ILog logger;

    private NetLog() {
    }

    public static NetLog getInstance() {
        return instance;
    }

    public void setLogger(ILog logger) {
        this.logger = logger;
    }

    // loge详细日志
    public void logError(String log) {
        // The overloads without a tag log under DIAGNOSIS_TAG.
        logError(DIAGNOSIS_TAG, log);
    }

    public void logError(String tag, String log) {
        // Null or empty tags are dropped before the logger is consulted.
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (logger != null && logger.isLoggable()) {
            logger.print(tag, log, Log.ERROR);
        }
    }

    // logi详细日志
    public void logInfo(String log) {
        logInfo(DIAGNOSIS_TAG, log);
    }

    public void logInfo(String tag, String log) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }
        if (logger != null && logger.isLoggable()) {
            logger.print(tag, log, Log.INFO);
        }
    }

    /**
     * The int returned by print is ignored by every caller here.
     */
    public interface ILog {
        /**
         * 日志是否需要打印
         */
        boolean isLoggable();

        /**
         * 打印日志
         * @param tag
         * @param log
         * @param priority
         */
        int print(String tag, String log, int priority);
    }
}
