/*
 * Formats an object of a given class into log text.
 */
package com.minebex.log.formatter.message.object;

import com.minebex.log.formatter.Formatter;

public interface ObjectFormatter<T> extends Formatter<T> {
}
