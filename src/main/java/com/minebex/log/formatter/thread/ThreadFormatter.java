/*
 * Formats the logging thread into a line.
 */
package com.minebex.log.formatter.thread;

import com.minebex.log.formatter.Formatter;

public interface ThreadFormatter extends Formatter<Thread> {
}
