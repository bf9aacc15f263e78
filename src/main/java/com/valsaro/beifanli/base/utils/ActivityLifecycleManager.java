/*
 * Passes three activity lifecycle steps (created, resumed and destroyed) to the ActivityLifecyle
 * listeners stored under the activity's runtime class name; the other callbacks do nothing.
 * register fills a shared map under the instance lock, and each dispatch works on a copy of the
 * matching list, so listeners are called outside the lock, in the order they registered.
 */
package com.valsaro.beifanli.base.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valsaro.beifanli.base.utils.activitylifecyle.ActivityLifecyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands the lifecycle steps of an activity class to the listeners registered under its class
 * name (registered with the application at start).
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityLifecycleManager INSTANCE = new ActivityLifecycleManager();

    private final Map<String, List<ActivityLifecyle>> listeners = new HashMap<>();

    public static ActivityLifecycleManager getInstance() {
        return INSTANCE;
    }

    /**
     * Creates the class's list on first use; a listener already in it (by equals) is not added
     * again, so registering it twice still gives one call per step.
     */
    public synchronized void register(String activityClassName, ActivityLifecyle lifecyle) {
        List<ActivityLifecyle> list = listeners.get(activityClassName);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(activityClassName, list);
        }
        if (!list.contains(lifecyle)) {
            list.add(lifecyle);
        }
    }

    /**
     * Matches the exact runtime class name, so a subclass of a registered activity gets no calls.
     * Returning a copy lets a listener register others while a dispatch loop runs without changing
     * the list being iterated; a class with no listeners gives an empty list.
     */
    private synchronized List<ActivityLifecyle> of(Activity activity) {
        List<ActivityLifecyle> list = listeners.get(activity.getClass().getName());
        return list == null ? new ArrayList<ActivityLifecyle>() : new ArrayList<>(list);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (ActivityLifecyle l : of(activity)) {
            l.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (ActivityLifecyle l : of(activity)) {
            l.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        for (ActivityLifecyle l : of(activity)) {
            l.onActivityDestroyed(activity);
        }
    }
}
