/*
 * Analytics log strategy that writes each message at debug level through AppLogger.
 */
package com.valsaro.minebex.analyse;

import com.minebex.common.analyse.strategy.AnalyseLog;
import com.minebex.log.AppLogger;

public class LogcatAnalyseLog implements AnalyseLog {

    @Override
    public void log(String s) {
        AppLogger.d(s);
    }
}
