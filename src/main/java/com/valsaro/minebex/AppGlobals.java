/*
 * Keeps process-wide static state: the application and context, build info and the time the app
 * was last opened from a push. Foreground state and the top Activity are read from the
 * ActivityLifeCycle singleton. initCrashReport sets up Bugly crash reporting from DeviceInfo and
 * MinebexConfig values outside debug mode, and needs context assigned first.
 */
package com.valsaro.minebex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.valsaro.minebex.core.ActivityLifeCycle;
import com.valsaro.minebex.utils.BuildInfo;
import com.valsaro.minebex.utils.DeviceInfo;
import com.tencent.bugly.crashreport.CrashReport;

public class AppGlobals {
    public static Application application;
    public static Context context;
    public static String channel = ""; //channel
    public static String versionName = "";//versionName
    public static int versionCode;//versionCode
    private static long fromPushTime; //来自push的时间

    public static Application getApplication() {
        return application;
    }

    /**
     * 标记app来自push
     */
    public static void markFromPush(boolean fromPush) {
        if(fromPush) {
            fromPushTime = System.currentTimeMillis();
        }else {
            fromPushTime = 0;
        }

    }


    /**
     * app是否来自push且时间上最近(6h)
     */
    public static boolean isFromPushRecent() {
        // Six hours is 21,600,000 ms, which fits in int arithmetic.
        long limit = 6 * 3600 * 1000;

        // True only if the push mark is under six hours old. If markFromPush was never called or
        // was called with false, fromPushTime is 0 and the test fails.
        return (System.currentTimeMillis() - limit) < fromPushTime;
    }


	/**
	 * 获取APP前后台状态
	 */
	public static boolean isAppForeground() {
		return ActivityLifeCycle.getInstance().isForeground();
	}


	/**
	 * 获取当前顶层的Activity
	 */
	public static Activity getTopActivity() {
		return ActivityLifeCycle.getInstance().getCurrentActivity();
	}



    public static void initCrashReport() {
	    try {
		    if(DeviceInfo.isDebugMode()){
			    return;
		    }

		    Context context = AppGlobals.context;
			    
		    CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
		    strategy.setAppChannel(DeviceInfo.getChannel(context));//渠道名
		    if (MinebexConfig.appVersionEnabled) {
                strategy.setAppVersion(BuildInfo.getChannel());          //app版本
            }
		    CrashReport.initCrashReport(context, MinebexConfig.appKey, false, strategy);
		    CrashReport.setUserId(DeviceInfo.getUdid(context));
		    CrashReport.setDeviceModel(context, DeviceInfo.getDeviceModel());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
