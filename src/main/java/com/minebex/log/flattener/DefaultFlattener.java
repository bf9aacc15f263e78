/*
 * "time|level|tag|message", e.g. "1577934245000|I|NetInfo|request ok".
 */
package com.minebex.log.flattener;

import com.minebex.log.LogLevel;

public class DefaultFlattener implements Flattener {
    @Override
    public CharSequence flatten(long timeMillis, int logLevel, String tag, String message) {
        // The level goes in short form (INFO as "I"); an unnamed level such as 8 falls back to
        // "ERROR+2".
        return timeMillis + "|" + LogLevel.getShortLevelName(logLevel) + "|" + tag + "|" + message;
    }
}
