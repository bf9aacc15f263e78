/*
 * Declares ad lookup by key, ID-array joining and AdsResult event handling.
 */
package com.valsaro.android.ads.helper;

import com.valsaro.android.ads.AdsResult;

public interface AdsCoreHelper {

    Object getAd(String adKey);

    String joinIds(int[] ids);

    void handleEvent(AdsResult result);
}
