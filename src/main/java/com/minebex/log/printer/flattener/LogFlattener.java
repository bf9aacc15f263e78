/*
 * Deprecated marker subtype of Flattener that declares no members of its own.
 */
package com.minebex.log.printer.flattener;

import com.minebex.log.flattener.Flattener;

@Deprecated
public interface LogFlattener extends Flattener {
}
