/*
 * Single-method sink that is handed one log message string per call.
 */
package com.minebex.common.analyse.strategy;

public interface AnalyseLog {
    void log(String msg);
}
