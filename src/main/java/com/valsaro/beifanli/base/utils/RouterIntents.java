package com.valsaro.beifanli.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.minebex.android.hbrouter.HBRouter;
import com.valsaro.minebex.utils.IntentHelper;
import com.valsaro.minebex.utils.UriUtils;

public class RouterIntents extends IntentHelper {

    public static Intent createChatIntent(Context context) {
        Intent intent = new Intent();
        String url = HBRouter.URL_SCHEME + "://bb/im/chat";
        // The chat screen is resolved to a class through HBRouter, producing an explicit intent.
        Class<?> activityClass = HBRouter.getActivityName(url);
        intent.setClass(context, activityClass);
        return intent;
    }

    public static Intent createLaunchIntent(Context context) {
        // PackageManager returns null when the package has no launcher activity.
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    @Deprecated
    public static Intent createCartIntent(Context context) {
        return UriUtils.buildViewIntent("minebex://cart");
    }

    public static Intent createDisplayImageIntent(Context context) {
        return UriUtils.buildViewIntent("minebex://display_image");
    }

    /**
     * 跳转到个人资料页
     */
    public static void openProfile(Activity context, String uid) {
        openProfileWithTab(context, uid, null, null);
    }

    public static void openProfileWithPosition(Activity context, String uid, String position) {
        openProfileWithTab(context, uid, position, null);
    }

    /**
     * openProfile and openProfileWithPosition delegate here, passing null for the options they
     * lack. Position and tab are added only when non-empty, and test_page carries the calling
     * activity's class name.
     */
    public static void openProfileWithTab(Activity context, String uid, String position, String tab) {
        Intent intent = UriUtils.buildViewIntent("minebex://c2c_profile");
        // setFlags replaces any flags already on the intent, leaving only SINGLE_TOP before it is
        // handed to startActivitySlideIn.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("uid", uid);
        intent.putExtra("test_page", context.getClass().getName());
        if(!TextUtils.isEmpty(position)) {
            intent.putExtra("position", position);
        }
        if (!TextUtils.isEmpty(tab)) {
            intent.putExtra("tab", tab);
        }
        startActivitySlideIn(context, intent);
    }

    /**
     * 创建订单详情的Intent
     */
    public static Intent createOrderDetailIntent(Context cx) {
        return UriUtils.buildViewIntent("minebex://order_detail");
    }
}
