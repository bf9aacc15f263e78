/*
 * Binds the generic ads result to the Ads type, with a constructor that takes the ad id, items,
 * key and keyed items from any AdsResult.
 */
package com.valsaro.minebex.ad;

import com.valsaro.android.ads.AdsResult;

import java.util.List;
import java.util.Map;

public class AdsEvent extends AdsResult<Ads> {

    public AdsEvent(int adId, List<Ads> ads, String key, Map<String, List<Ads>> itemByKey) {
        super(adId, ads, key, itemByKey);
    }

    public AdsEvent(int adId, List<Ads> ads, String key) {
        super(adId, ads, key);
    }

    public AdsEvent(AdsResult adsEvent){
        super(adsEvent.adId, adsEvent.items, adsEvent.key, adsEvent.itemsByKey);
    }

}
