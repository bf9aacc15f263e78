/*
 * Tells listeners which ads slot finished loading and whether it succeeded.
 */
package com.valsaro.minebex.ad;

/**
 * 某个广告位加载结束的通知（EventBus），收到后重新读取该广告位
 */
public class AdsLoadFinishedEvent {
    public MineBexAdsManager.AdsType type;
    public boolean success;
}
