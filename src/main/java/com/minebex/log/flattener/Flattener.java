/*
 * Turns one log message into the single line a file printer writes.
 */
package com.minebex.log.flattener;

public interface Flattener {
    CharSequence flatten(long timeMillis, int logLevel, String tag, String message);
}
