/*
 * Supplies the parts an analytics implementation is built from: interceptors, a JSON serializer, a
 * logger, strategies, and the app key and channel. It also has helpers that turn string values
 * into ints.
 */
package com.minebex.common.analyse;

import com.minebex.common.analyse.interceptor.EventInterceptor;
import com.minebex.common.analyse.strategy.AnalyseInterceptor;
import com.minebex.common.analyse.strategy.AnalyseLog;
import com.minebex.common.analyse.strategy.JsonSerializer;
import com.minebex.common.analyse.strategy.Strategy;

import java.util.List;

public interface AnalyseFactory {

    /**
     * Equals Integer.MAX_VALUE, so no int count can exceed it.
     */
    int NO_LIMIT = Integer.MAX_VALUE;

    String SOURCE_KEY = "source";
    String DETAIL_KEY = "detail";

    List<AnalyseInterceptor> getInterceptors();

    JsonSerializer getSerializer();

    String getAppKey();

    String getChannel();

    AnalyseLog getLogger();

    List<Strategy> getStrategies();

    List<EventInterceptor> getEventInterceptors();

    int FLAG_MASK = 0xF000;

    @Deprecated
    int parseLevel(String eventLevel);

    int getIntValue(String key, String value);

}
