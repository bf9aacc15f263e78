/*
 * Splash-ad response envelope whose data wraps one ad item: an Ads subclass that adds a display
 * duration.
 */
package com.valsaro.beifanli.compat.model;

import com.valsaro.minebex.ad.Ads;
import com.valsaro.minebex.model2.MineBexBaseModel;

/**
 * 开屏响应
 */
public class SplashAdResponse extends MineBexBaseModel {
    public boolean success;
    public int code;
    public SplashAdData data;
    public String message;

    public static class SplashAdData extends MineBexBaseModel {
        public SplashAd adInfoItem;
    }

    public static class SplashAd extends Ads {
        /**
         * 展示时长
         */
        public int duration;
    }

}
