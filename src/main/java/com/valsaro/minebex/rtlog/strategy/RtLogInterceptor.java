package com.valsaro.minebex.rtlog.strategy;

import java.util.Map;

/**
 * RT Log Interceptor Interface
 */
public interface RtLogInterceptor {

    /**
     * Intercept event parameters
     * @param event The event parameters map
     */
    void intercept(Map<String, Object> event);
}
