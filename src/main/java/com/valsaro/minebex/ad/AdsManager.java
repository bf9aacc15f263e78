/*
 * Static entry points used when the account changes (logoff): clearAds drops the ads held in
 * memory and clearCache deletes the disk cache, both through AdsCoreManager, so the next request
 * fetches ads for the new user.
 */
package com.valsaro.minebex.ad;

public class AdsManager {

    public static void clearAds() {
        AdsCoreManager.getInstance().refresh();
    }

    public static void clearCache() {
        AdsCoreManager.getInstance().release();
    }
}
