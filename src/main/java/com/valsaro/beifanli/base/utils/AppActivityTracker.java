/*
 * Counts created and started activities through the lifecycle callbacks, so isForeground answers
 * from the started count. The counters are plain ints with no locking; the framework delivers
 * these callbacks on the main thread.
 */
package com.valsaro.beifanli.base.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valsaro.minebex.utils.LogUtils;

/**
 * Follows the app's activities (registered at start in every process): how many are alive and
 * started, logging when the app comes to the foreground and goes to the background.
 */
public class AppActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "AppActivityTracker";
    private static final AppActivityTracker INSTANCE = new AppActivityTracker();

    private int createdCount;
    private int startedCount;

    public static AppActivityTracker getInstance() {
        return INSTANCE;
    }

    public int getCreatedCount() {
        return createdCount;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdCount++;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The test reads the value before the increment, so only the step from 0 to 1 logs
        // foreground: A started, then B started, logs once.
        if (startedCount++ == 0) {
            LogUtils.debug(TAG, "foreground: " + activity.getClass().getSimpleName());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The guard keeps the count from going below zero if a stop arrives with no matching
        // start, such as for an activity started before registration; only the step from 1 to 0
        // logs background.
        if (startedCount > 0 && --startedCount == 0) {
            LogUtils.debug(TAG, "background");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (createdCount > 0) {
            createdCount--;
        }
    }
}
