/*
 * Formats XML text into indented XML.
 */
package com.minebex.log.formatter.message.xml;

import com.minebex.log.formatter.Formatter;

public interface XmlFormatter extends Formatter<String> {
}
