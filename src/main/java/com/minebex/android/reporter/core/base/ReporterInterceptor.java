/*
 * Receives a property map to edit in place, since it returns nothing.
 */
package com.minebex.android.reporter.core.base;

import java.util.Map;

public interface ReporterInterceptor {
    /**
     * @param properties 可修改.重新设置properties参数
     */
    void intercept(Map<String, Object> properties);
}
