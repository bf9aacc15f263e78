/*
 * Fixed build flags for a release build, with debugging off, and its package name.
 */
package com.valsaro.beifanli.compat;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String PACKAGE_NAME = "com.valsaro.beifanli.compat";
}
