/*
 * Build constants: debug off, release build type, and the library package name.
 */
package com.valsaro.android.hbhybrid;

public final class HybridConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.valsaro.android.hbhybrid";
    public static final String BUILD_TYPE = "release";
}
