package com.valsaro.minebex.utils.ads;

import android.content.Context;

import com.valsaro.minebex.ad.Ads;

public abstract class AdsHandler {

    /**
     * 处理内容
     *
     * @param adsData 逻辑数据
     * @param context 上下文
     */
    public abstract void handleAd(Ads adsData, Context context);

}
