/*
 * Declares a single accessor returning ad configurations as an untyped list.
 */
package com.valsaro.android.ads.helper;

import java.util.List;

public interface AdsConfigHelper {

    List<Object> getAdsConfigs();
}
