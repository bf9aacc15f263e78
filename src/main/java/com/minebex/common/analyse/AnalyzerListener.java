/*
 * Callback that receives each reported event as one string.
 */
package com.minebex.common.analyse;

public interface AnalyzerListener {

    void onEventReport(String event);
}
