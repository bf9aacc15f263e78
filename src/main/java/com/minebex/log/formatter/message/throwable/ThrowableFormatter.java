/*
 * Formats a throwable into its stack trace.
 */
package com.minebex.log.formatter.message.throwable;

import com.minebex.log.formatter.Formatter;

public interface ThrowableFormatter extends Formatter<Throwable> {
}
