/*
 * Declares one callback that receives a timeout duration as a long.
 */
package com.valsaro.android.ads.helper;

public interface AdsCheckHelper {

    void checkTimeout(long duration);
}
