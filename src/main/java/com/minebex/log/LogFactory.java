/*
 * The AppLogger's loggers under the name some callers use.
 */
package com.minebex.log;

public class LogFactory {

    public static Logger getLogger(String tag) {
        return AppLogger.getLogger(tag);
    }
}
