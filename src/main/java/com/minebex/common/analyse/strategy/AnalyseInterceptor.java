/*
 * Single-method callback that receives a map of named argument values to act on.
 */
package com.minebex.common.analyse.strategy;

import java.util.Map;

public interface AnalyseInterceptor {
    void intercept(Map<String, Object> args);
}
