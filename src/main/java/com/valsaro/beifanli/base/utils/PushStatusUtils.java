package com.valsaro.beifanli.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

/**
 * 推送开关: whether the user lets the app show notifications, and the system screen to turn them on.
 * isPushOpen and isNotificationEnabled are the same check; jumpToNotice, openNotificationSetting
 * and openNotificationSettings open the same screen.
 */
public final class PushStatusUtils {

    private PushStatusUtils() {
    }

    public static boolean isNotificationEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isPushOpen(Context context) {
        return isNotificationEnabled(context);
    }

    /** The app's notification settings, else its details page. */
    public static void openNotificationSettings(Activity activity) {
        if (activity == null) {
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null)));
        }
    }

    public static void openNotificationSetting(Activity activity) {
        openNotificationSettings(activity);
    }

    public static void jumpToNotice(Activity activity) {
        openNotificationSettings(activity);
    }
}
