/*
 * `getChannel` returns `BuildConfig.appVersion`, and `getVersionCode` returns
 * `BuildConfig.buildCode`.
 */
package com.valsaro.minebex.utils;

import com.valsaro.minebex.BuildConfig;

public final class BuildInfo {

    private BuildInfo() {
    }

    public static String getChannel() {
        return BuildConfig.appVersion;
    }

    public static int getVersionCode() {
        return BuildConfig.buildCode;
    }
}
