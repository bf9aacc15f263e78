/*
 * Compile-time build flags for this module: release type, debugging off.
 */
package com.valsaro.beifanli.mine;

public final class MineBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String PACKAGE_NAME = "com.valsaro.beifanli.mine";
}
