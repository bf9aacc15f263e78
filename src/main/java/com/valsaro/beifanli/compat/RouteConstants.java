/*
 * Shared string constants: route paths made of slash-separated segments, a log tag and one
 * preference key.
 */
package com.valsaro.beifanli.compat;

public class RouteConstants {

    public static final String TAG = "Compat";
    public static final String MINE_HOME = "bb/mine/home";
    public static final String MART_HOME = "bfl/mart/home";
    public static final String MAIN = "bfl/base/main";
    public static final String SCAN_CODE = "bfl/base/scan_cod";
    /**
     * Unlike its neighbours, this is a preference key rather than a slash-separated route path, so
     * it should not be passed where a route is expected.
     */
    public static final String IMEI_PERMISSION_KEY = "KEY_IMEI_PERMISSION";
    public static final String INTRODUCE = "bfl/compat/introduce";
    /**
     * SPLASH_BS and SPLASH share their last two segments and differ only in the first, so they are
     * distinct routes and cannot be swapped.
     */
    public static final String SPLASH_BS = "bs/compat/splash";
    public static final String SPLASH = "bfl/compat/splash";
    public static final String SPLASH_AD = "bfl/compat/splash_ad";
    public static final String PICTURE_PREVIEW = "bfl/compat/picture_preview";
    public static final String WEBVIEW_JD = "bfl/base/webview_jd";
    public static final String WEBVIEW = "bb/base/webview";
    public static final String TUANYOU = "bfl/life/tuanyou";
    public static final String SHARE = "bfl/base/share";
    public static final String WEEX = "bb/base/weex";
    public static final String SELECT_PIC = "bb/compat/select_pic";
    public static final String CUSTOM_AD = "bfl/third/tuia/customad";
    public static final String VIDEO_PLAYER = "bfl/base/video_player";
    public static final String MINIPROGRAM = "bb/base/miniprogram";

}
