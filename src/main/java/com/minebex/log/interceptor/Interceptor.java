/*
 * Sees each log message before it is printed: returns it, changed or not, or null to drop it.
 */
package com.minebex.log.interceptor;

import com.minebex.log.LogMessage;

public interface Interceptor {
    LogMessage intercept(LogMessage log);
}
