/*
 * Supplies reporter settings: how two event types rank, the largest batch size, a Wi-Fi upload
 * flag, the retry count, the server URL and the app key.
 */
package com.minebex.android.reporter.core.base;

/**
 * 上报策略
 */
public interface ReporterStrategy {
    /**
     * @param eventType1 第一个事件类型
     * @param eventType2 第二个事件类型
     * @return     返回正数，第一参数优先级高。
     *             返回负数，第二参数优先级高。
     */
    int compareEvents(String eventType1, String eventType2);

    /**
     * @return 返回上报最大批量
     */
    int getMaxBatchSize();

    boolean isUploadOnWifi();

    /**
     * @return 返回上报重试次数
     */
    int getRetryCount();

    String getServerUrl();

    String getAppKey();
}
