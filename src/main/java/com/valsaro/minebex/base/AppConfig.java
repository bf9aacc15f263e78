/*
 * Holds fixed client-wide constants: a package name, a build type, and a debug flag set to false.
 */
package com.valsaro.minebex.base;

/**
 * 存储一些客户端共用配置
 */
public final class AppConfig {

    public static final String PACKAGE_NAME = "com.valsaro.minebex.base";
    public static final String BUILD_TYPE = "release";

    public static final boolean DEBUG = false;
}
