/*
 * Gets one text line per event after each successful upload.
 */
package com.valsaro.minebex.rtlog;

/**
 * 用于回调上报结果，开发调试使用
 */
public interface DebugEventReportListener {
    void onReport(String result);
}
