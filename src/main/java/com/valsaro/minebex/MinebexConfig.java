/*
 * Holds app-wide mutable static settings: identity and keys, API method names, route paths,
 * feature flags and accepted URL scheme prefixes. Other classes read these fields directly, so a
 * reassignment affects every later reader. AppGlobals.initCrashReport, for example, reads appKey
 * and appVersionEnabled.
 */
package com.valsaro.minebex;

import android.content.Intent;
import android.text.TextUtils;

import java.util.List;

public class MinebexConfig {

    /**
     * Passed as the Bugly app id to CrashReport.initCrashReport.
     */
    public static String appKey = "YOUR_BUGLY_APP_ID";
    public static String appName = "minebex";

    public static String appPackage = "com.valsaro.minebex";
    /**
     * These three stay null until other code assigns them, since this class never sets them.
     */
    public static Intent resultIntent;
    public static Intent launchIntent;
    public static Intent pendingIntent;
    public static String checkServerActivity = "com.valsaro.minebex.activity.CheckServerWebViewActivity";
    public static String recommendListApi = "minebex.module.pintuan.recom.list.get"; //首页推荐的 api
    public static String pushTokenApi = "minebex.push.token.update";        // push token 上报的api 接口
    public static String userTagApi = "minebex.user.tag.get";               // user tag 获取的api 接口
    public static boolean featureFlag = true;
    public static String appConfigApi = "minebex.app.config.get";
    public static String systemConfigKey = "app_system_config";
    public static String wxAppId = "YOUR_WECHAT_APP_ID"; // 微信AppID
    public static String statusUrl = "http://status.example/app/status.json";
    public static String logTag = "MinebexLog";
    public static String showAction = "show";
    public static int buildCode = 462;

    /**
     * Holds the same path as martShowPath.
     */
    public static String homePath = "bb/martshow/home";  //回到首页的path
    public static String brandName = "Minebex";   //品牌

    /**
     * Null until some code assigns a list.
     */
    public static List<String> urlWhitelist;

    public static boolean debugEnabled = true;
    public static boolean appVersionEnabled = false;  //此key值为true,则单独上传 app version 到bugly
    public static String appVersion = "7.4.03";

    public static boolean brandFlag = false;
    public static boolean userTagFlag = false;
    public static boolean statusFlag = false;
    public static boolean pushFlag = false;

    public static String orderListPath = "bb/trade/order_list";
    public static String martShowPath = "bb/martshow/home";
    public static String productPath = "bb/base/product";

    /**
     * Covers both web schemes and several custom app schemes.
     */
    public static String[] schemePrefixes = {"http://", "https://", "minebex://", "beidian://", "bbedu://", "beidai://", "xshop://", "xgroup://", "beibeiaction://"};

    /**
     * TextUtils.equals also accepts a null appName. Once appName is set to any other value, this
     * returns false.
     */
    public static boolean isMinebexApp() {
        return TextUtils.equals(appName, "minebex");
    }

}
