/*
 * Keeps one process-wide cache flag, false until set, read and written through static methods.
 */
package com.valsaro.minebex.config;

public final class CacheSwitch {

    private static boolean useCache;

    private CacheSwitch() {
    }

    public static void setUseCache(boolean useCache) {
        CacheSwitch.useCache = useCache;
    }

    public static boolean getUseCache() {
        return useCache;
    }

}
