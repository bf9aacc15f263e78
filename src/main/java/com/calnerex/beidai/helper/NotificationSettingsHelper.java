/*
 * Sends the user to the system screen where this app's notifications can be turned on, choosing
 * the screen by Android version. Both public entry points lead into openSettings with exactly one
 * of fragment or activity set. Each screen is started for result with REQUEST_CODE, and when it
 * returns areNotificationsEnabled reports the current state. A missing settings activity is
 * ignored silently.
 */
package com.calnerex.beidai.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.valsaro.minebex.AppGlobals;

/**
 * 跳转系统通知设置
 */
public class NotificationSettingsHelper {

    /**
     * This value is returned to the caller's onActivityResult, so it must not clash with the
     * caller's own request codes.
     */
    public static final int REQUEST_CODE = 1001;

    /**
     * 判断当前app是否开启了系统通知
     */
    public static boolean areNotificationsEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 跳转系统通知设置
     */
    public static void openNotificationSettings(Fragment fragment) {
        openSettings(fragment, null);
    }

    /**
     * 跳转系统通知设置
     */
    public static void openNotificationSettings(Activity activity) {
        openSettings(null, activity);
    }

    private static void openSettings(Fragment fragment, Activity activity) {
        // API 26 and up have a per-app notification screen keyed by EXTRA_APP_PACKAGE. Versions 21
        // to 25 use the same action with the app_package and app_uid extras. Older versions fall
        // back to the general app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android 8.0引导
            openOreoNotificationSettings(fragment, activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            openLegacyNotificationSettings(fragment, activity);
        } else { // 其它版本跳转系统设置页
            openAppDetailsSettings(fragment, activity);
        }
    }

    private static void openOreoNotificationSettings(Fragment fragment, Activity activity) {
        // android 8.0引导
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, AppGlobals.getApplication().getPackageName());
        try {
            // The fragment takes priority, so the result arrives in the fragment's
            // onActivityResult; when both are null, nothing is started.
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE);
            } else if (activity != null) {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        } catch (ActivityNotFoundException e) { }
    }

    private static void openLegacyNotificationSettings(Fragment fragment, Activity activity) {
        // android 5.0-7.1
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra("app_package", AppGlobals.getApplication().getPackageName());
        intent.putExtra("app_uid", AppGlobals.getApplication().getApplicationInfo().uid);
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE);
            } else if (activity != null) {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        } catch (ActivityNotFoundException e) { }
    }


    private static void openAppDetailsSettings(Fragment fragment, Activity activity) {
        // 其它版本跳转系统设置页
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI with this app's package name selects the details page for this app.
        intent.setData(Uri.fromParts("package", AppGlobals.getApplication().getPackageName(), null));
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, REQUEST_CODE);
            } else if (activity != null) {
                activity.startActivityForResult(intent, REQUEST_CODE);
            }
        } catch (ActivityNotFoundException e) { }
    }
}
