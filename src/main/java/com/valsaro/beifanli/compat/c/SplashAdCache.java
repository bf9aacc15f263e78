/*
 * Fetches the current splash ad config from the network, preloads its image, and keeps the config
 * as a secure preference string so a later launch can show it without waiting. prefetchSplashAd
 * writes the cache only after the image load finishes. loadCachedSplashAd reads it back and
 * returns the ad only while it is available and isShownToday reports that no ad has been shown on
 * the current day. All three methods share the one preferences file named by spFileName.
 */
package com.valsaro.beifanli.compat.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.valsaro.minebex.net.ApiRequestListener;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.PrefsUtils;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.beifanli.base.utils.ImageLoadUtils;
import com.valsaro.beifanli.compat.model.SplashAdResponse;
import com.valsaro.beifanli.compat.request.GetMartShowDynamicAdsRequest;

/**
 * 开屏广告的本地缓存
 */
public class SplashAdCache {

    /**
     * The three keys are shared by every method here; renaming one means values already stored
     * under the old name are no longer read.
     */
    public static String spFileName = "SPLASH_AD_SP_FILE";
    public static String dataKey = "SPLASH_AD_DATA";
    public static String showTimeKey = "SPLASH_AD_SHOW_TIME";


    /**
     * 获取最新的开屏广告配置信息以及对应的广告图
     */
    public static void prefetchSplashAd(final Context context){
        GetMartShowDynamicAdsRequest request = new GetMartShowDynamicAdsRequest();
        request.setRequestListener(new ApiRequestListener<SplashAdResponse>() {
            @Override
            public void onSuccess(SplashAdResponse result) {
                if (result.success){
                    final SplashAdResponse.SplashAd adInfoItem = result.data.adInfoItem;
                    if (adInfoItem != null && adInfoItem.isAvailable()) {
                        // The SimpleTarget overrides only onResourceReady, so if the image fails
                        // to load nothing is saved and any earlier cached config stays in place.
                        ImageLoadUtils.loadIntoSimpleTarget(context, adInfoItem.img, new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                //保存配置
                                PrefsUtils.putSecureString(context, spFileName, dataKey, JSON.toJSONString(adInfoItem));
                                LogUtils.debug("SplashAd", "缓存成功");
                            }
                        });
                    }
                }
            }

            // Completion and errors are ignored, so a failed request leaves the cache unchanged.
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Exception e) {

            }
        });

        NetClient.enqueue(request);
    }

    /**
     * 判断今天是否已经显示过开屏广告
     */
    public static boolean isShownToday(Context context){
        // With no stored time the default 0 is the epoch, which falls on a different day from the
        // current time, so the ad counts as not shown.
        long dt = PrefsUtils.getLong(context, spFileName, showTimeKey, 0L);
        return TimeUtils.isSameDay(dt, System.currentTimeMillis());
    }


    /**
     * 加载本地的开屏广告数据
     * 检测在有效期内 以及 今天开屏时是否已经展示过广告
     */
    public static SplashAdResponse.SplashAd loadCachedSplashAd(Context context){
        String json = PrefsUtils.getSecureString(context, spFileName, dataKey, "");
        if (!TextUtils.isEmpty(json)){
            // Stale or already-shown data is not removed; it is parsed again and rejected on each
            // call, giving null.
            SplashAdResponse.SplashAd splashAd = JSON.parseObject(json, SplashAdResponse.SplashAd.class);

            //配置可用 & 今天未展示过广告
            if (splashAd != null && splashAd.isAvailable() && !isShownToday(context)){
                return splashAd;
            }
        }
        return null;
    }
}
