/*
 * Wraps the shared AdsManager in a lazily created singleton and forwards loading, cache clearing
 * and config parsing to it. init must run first, because it installs the helper creator on
 * AdsManager before the constructor fetches the AdsManager instance kept in helper.
 */
package com.valsaro.minebex.ad;

import com.valsaro.android.ads.AdsHelperCreater;
import com.valsaro.android.ads.AdsManager;
import com.valsaro.android.ads.AdsRequest;

/**
 * 用来获取广告操作
 */
public class AdsCoreManager {

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile AdsCoreManager instance;
    private AdsManager helper;

    public static AdsCoreManager getInstance() {
        if (instance == null) {
            synchronized (AdsCoreManager.class) {
                if (instance == null) {
                    instance = new AdsCoreManager();
                }
            }
        }
        return instance;
    }

    private AdsCoreManager() {
        helper = AdsManager.getInstance();
    }

    public void loadAds(final AdsRequest request) {
        helper.load(request);
    }

    public void refresh() {
        helper.clearMemory();
    }

    public void release() {
        helper.clearDiskCache();
    }

    public void loadAdsFromString(String adsesStr) {
        helper.handleConfigResponse(adsesStr);
    }

    public static void init(AdsHelperCreater adsHelperCreater) {
        AdsManager.setHelperCreater(adsHelperCreater);
        getInstance();
    }

}
