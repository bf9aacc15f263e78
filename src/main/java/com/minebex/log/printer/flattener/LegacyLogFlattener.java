/*
 * Deprecated subclass of DefaultFlattener that inherits its behavior unchanged.
 */
package com.minebex.log.printer.flattener;

import com.minebex.log.flattener.DefaultFlattener;

@Deprecated
public class LegacyLogFlattener extends DefaultFlattener {

}
