/*
 * Shared log tag and debug switch; debugEnabled starts false, suppressing debug logs.
 */
package com.valsaro.android.uranus;

public final class LogConfig {
    public static final String TAG = "HBUranus";
    public static boolean debugEnabled;

}
