/*
 * Build values of the com.valsaro.minebex library, which this single-module build has no Gradle
 * to generate: the release name reported as the sprint version and the build number, both taken
 * from the app's build.
 */
package com.valsaro.minebex;

public final class BuildConfig {
    public static final String appVersion = com.valsaro.beifanli.BuildConfig.VERSION_NAME;
    public static final int buildCode = com.valsaro.beifanli.BuildConfig.VERSION_CODE;
}
