/*
 * Turns one kind of log content into text.
 */
package com.minebex.log.formatter;

public interface Formatter<T> {
    String format(T data);
}
