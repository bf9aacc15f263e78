package com.valsaro.beifanli;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.valsaro.beifanli";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "minebex";
  public static final int VERSION_CODE = 549;
  public static final String VERSION_NAME = "3.21.04";
  public static final String BS_OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
  public static final String BS_OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";
  public static final String BD_XM_APP_ID = "YOUR_XM_APP_ID";
  public static final String BD_XM_APP_KEY = "YOUR_XM_APP_KEY";
}
