/*
 * Writes info-level messages under the shared tag only while debugging is enabled.
 */
package com.valsaro.android.uranus;

import android.util.Log;

public class UranusLog {

    public static void logInfo(String msg) {
        if (LogConfig.debugEnabled) {
            Log.i(LogConfig.TAG, msg);
        }
    }
}
