/*
 * Formats the parts of one log message (thread, stack trace, message) into one bordered block.
 */
package com.minebex.log.formatter.border;

import com.minebex.log.formatter.Formatter;

public interface BorderFormatter extends Formatter<String[]> {
}
