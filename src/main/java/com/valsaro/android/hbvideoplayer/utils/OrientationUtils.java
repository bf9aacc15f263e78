package com.valsaro.android.hbvideoplayer.utils;

import android.app.Activity;
import android.content.res.Configuration;

/**
 * 屏幕方向工具：返回 Configuration.ORIENTATION_PORTRAIT 或 ORIENTATION_LANDSCAPE。
 */
public class OrientationUtils {

    /**
     * The orientation the Activity's current configuration reports; a null Activity counts as
     * portrait.
     */
    public static int getOrientation(Activity activity) {
        if (activity == null) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        return activity.getResources().getConfiguration().orientation;
    }

    /**
     * The orientation of the screen the Activity shows on, from the display's size: wider than
     * high is landscape.
     */
    public static int getScreenOrientation(Activity activity) {
        if (activity == null) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        android.util.DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels > metrics.heightPixels
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
    }
}
