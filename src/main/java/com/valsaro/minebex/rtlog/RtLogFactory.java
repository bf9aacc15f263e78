/*
 * Contract the dispatcher relies on for settings, serialization, transport, common fields and
 * status recording; settings are read once when the dispatcher is built.
 */
package com.valsaro.minebex.rtlog;

import com.valsaro.minebex.rtlog.strategy.JsonSerializer;
import com.valsaro.minebex.rtlog.strategy.RtLogInterceptor;

import java.util.List;
import java.util.Map;

/**
 * 提供必要的服务
 */
public interface RtLogFactory {

    @Deprecated
    void clear();

    /**
     * Zero here, or from getDelay, makes the dispatcher use 5 events and 50 ms.
     */
    int getBatchSize();

    long getDelay();

    /**
     * 获取重试之间的间隔列表
     */
    long[] getRetryIntervals();

    Map<String, String> getCommonParams();

    JsonSerializer getSerializer();

    /**
     * 上报有效性校验，上报到ack的监听
     */
    boolean reportWithAck(String params, int randomId);

    /**
     * 发送秒针监测
     * @param url 地址
     */
    boolean sendMonitorUrl(String url);

    /**
     * 获取所有的拦截器
     */
    List<RtLogInterceptor> getInterceptors();

    /**
     * 记录上报状态
     * @param status 上报状态
     */
    void recordStatus(String status);
}
