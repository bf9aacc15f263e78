/*
 * Formats JSON text into indented JSON.
 */
package com.minebex.log.formatter.message.json;

import com.minebex.log.formatter.Formatter;

public interface JsonFormatter extends Formatter<String> {
}
