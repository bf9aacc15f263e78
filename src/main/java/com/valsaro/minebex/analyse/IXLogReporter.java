/*
 * Receives a log message tagged with a type string.
 */
package com.valsaro.minebex.analyse;

public interface IXLogReporter {
    public void report(String type, String msg);
}
