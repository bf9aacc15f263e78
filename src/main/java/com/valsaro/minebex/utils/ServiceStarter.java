/*
 * Starts a service from code that may run while the app is in the background (scheduled tasks):
 * since Android 8 the platform refuses background starts with an IllegalStateException, which is
 * logged and dropped here; the task runs again on its next turn.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.content.Intent;

public class ServiceStarter {
    private static final String TAG = "ServiceStarter";

    public static boolean start(Context context, Intent intent) {
        try {
            return context.startService(intent) != null;
        } catch (IllegalStateException | SecurityException e) {
            LogUtils.error(TAG, "start service failed: " + e.getMessage());
            return false;
        }
    }
}
