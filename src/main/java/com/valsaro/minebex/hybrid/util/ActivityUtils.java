/*
 * Reports an activity as gone when it is null, finishing, or, on API 17 and later where
 * isDestroyed exists, destroyed.
 */
package com.valsaro.minebex.hybrid.util;

import android.app.Activity;
import android.os.Build;

public class ActivityUtils {

    public static boolean isActivityGone(Activity activity){
        return activity == null || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
    }
}
