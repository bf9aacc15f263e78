/*
 * Keeps the app id and key that OppoAgent.start passes to registration, set by the app through the
 * public setters. It also pulls push payloads out of intents: a payload travels in the string
 * extra named by PUSH_DATA_KEY and is forwarded to Uranus.notifyHandler with 2, as the
 * data-message services do.
 */
package com.valsaro.android.uranus.oppo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.valsaro.android.uranus.Uranus;

/**
 * oppo帮助类
 */
public class OppoHelper {
    public static String PUSH_DATA_KEY = "push_data";
    /**
     * Both start empty, so registration receives empty strings unless a setter runs before
     * OppoAgent.start.
     */
    private static String appId = "";
    private static String appKey = "";


    public static void setAppId(String appId){
        OppoHelper.appId = appId;
    }
    public static void setAppKey(String appKey){
        OppoHelper.appKey = appKey;
    }

    public static void setCredentials(String appId, String appKey) {
        OppoHelper.appId = appId;
        OppoHelper.appKey = appKey;
    }

    static String getAppId(Context context) {
        return appId;
    }

    static String getAppKey(Context context) {
        return appKey;
    }

    /**
     * Only NameNotFoundException is caught, yielding an empty string; an absent key yields null
     * from Bundle.getString.
     */
    static String readMetaData(Context context, String key) {
        String appId = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            appId = metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appId;
    }

    public static void handleIntent(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String data = intent.getStringExtra(PUSH_DATA_KEY);
        // A missing or empty extra is ignored, which matches a false result from hasPushData for
        // the same intent.
        if (!TextUtils.isEmpty(data)) {
            Uranus.notifyHandler(2, data);
        }
    }

    public static boolean hasPushData(Intent intent) {
        if (intent == null) {
            return false;
        }

        return !TextUtils.isEmpty(intent.getStringExtra(PUSH_DATA_KEY));
    }
}
