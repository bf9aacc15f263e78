/*
 * Formats the caller's stack trace into lines.
 */
package com.minebex.log.formatter.stacktrace;

import com.minebex.log.formatter.Formatter;

public interface StackTraceFormatter extends Formatter<StackTraceElement[]> {
}
