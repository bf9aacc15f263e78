/*
 * Keeps a process-wide list of weak references to main-process activities in creation order, and
 * finishes older ones when limits from an IActivityStackConfig are exceeded. Initialization stores
 * the config and, if it is enabled, registers one lifecycle callbacks object. Creation pushes an
 * activity, applies the per-class limit and then the overall cap, and destruction removes it and
 * prunes cleared references. A BaseActivity flagged mIsKeepStack acts as a barrier: scans from the
 * oldest entry stop there, so it and everything newer are left alone by both trims. All state is
 * static and unlocked, touched from lifecycle callbacks.
 */
package com.valsaro.minebex.actmgr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.valsaro.minebex.activity.BaseActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 全局activity生命周期管理&&同类activity栈管理
 */

public final class ActivityStackManager {

    private static final String TAG = "ActivityStackManager";

    // 使用WeakReference来持有一些Activity, 而不影响Activity的GC,
    private static List<WeakReference<Activity>> activityStack = new ArrayList<>();

    /**
     * Set on resume and cleared on pause only when the pausing activity is the recorded one, so a
     * pause of some other activity does not erase the record.
     */
    private static WeakReference<Activity> resumedActivity;

    /**
     * Null until init or initWithConfig runs; registerLifecycle and trimOverflow dereference it,
     * so one of those must be called first.
     */
    private static IActivityStackConfig config;
    /**
     * Created minus destroyed top-level activities (no parent); here it is only logged.
     */
    private static AtomicInteger totalActivityCount = new AtomicInteger(0);
    /**
     * Built lazily once, so every registration hands the framework the same instance.
     */
    private static Application.ActivityLifecycleCallbacks lifecycleCallbacks;

    private ActivityStackManager() {
    }

    /**
     * DefaultActivityStackConfig returns Integer.MAX_VALUE for both limits, so activities are
     * tracked but neither trim ever finishes one.
     */
    public static void init(Application application) {
        IActivityStackConfig activityStackConfig = new DefaultActivityStackConfig();
        initWithConfig(application, activityStackConfig);
    }

    public static void initWithConfig(Application application, IActivityStackConfig activityStackConfig) {
        config = activityStackConfig;
        registerLifecycle(application);
    }

    /**
     * With isEnabled false nothing is registered, the list stays empty and finishActivityAndBelow
     * finds nothing to finish.
     */
    private static void registerLifecycle(Application application) {
        if (config.isEnabled()) {
            application.registerActivityLifecycleCallbacks(getLifecycleCallbacks());
        }
    }

    /**
     * Walks from the newest entry toward the oldest, finishing nothing until it meets the given
     * instance (identity match), then finishes it and each older live, not-yet-finishing entry
     * without animation, returning at the first older BaseActivity whose isCursor is true.
     * Example: [A, B(cursor), C, D] with target D finishes D and C, then B stops the walk, leaving
     * B and A open.
     */
    public static void finishActivityAndBelow(Context activity) {

        if (activity == null) {
            return;
        }
        boolean shouldFinishActivity = false;
        //从后向前遍历
        for (int i = activityStack.size() - 1; i >= 0; --i) {
            Activity element = activityStack.get(i).get();
            if (element == activity) {
                shouldFinishActivity = true;
                element.overridePendingTransition(0, 0);
                element.finish();
            } else {
                if (shouldFinishActivity == true && element != null && !element.isFinishing()) {
                    if (i != activityStack.size() - 1
                            && element instanceof BaseActivity
                            && ((BaseActivity) element).isCursor()) {
                        return;
                    }
                    element.overridePendingTransition(0, 0);
                    element.finish();
                }
            }
        }
    }

    /**
     * Integer.MAX_VALUE means unlimited and makes pushActivity skip trimStack; a null activity, a
     * class name containing the Tinker package, or any exception from the config all yield
     * unlimited.
     */
    private static int priorityOf(Activity activity) {
        if (activity == null) {
            return Integer.MAX_VALUE;
        }
        try {
            String activityClassName = activity.getClass().getName();
            if (activityClassName == null) {
                return Integer.MAX_VALUE;
            }

            // tinker 的 Activity 不限制数量
            if (activityClassName.contains("com.tencent.tinker")) {
                return Integer.MAX_VALUE;
            }
            return config.getPriority(activity);
        } catch (Exception e) {
        }
        return Integer.MAX_VALUE;
    }

    /**
     * The new activity is appended before the scan, so it counts toward its own class; same-class
     * entries are collected from the oldest up to the first mIsKeepStack BaseActivity, matched by
     * exact class, and trimOverflow runs whatever the per-class limit.
     */
    private static void pushActivity(final Activity activity) {
        if (activity == null) {
            return;
        }

        int priority = priorityOf(activity);

        activityStack.add(new WeakReference<>(activity));

        if (priority != Integer.MAX_VALUE) {
            Class<?> sameActivityClass = activity.getClass();
            ArrayList<Activity> sameActivities = new ArrayList<>();

            //收集同类Activity, 遇到需要保留栈的Activity时停止
            for (int i = 0; i < activityStack.size(); i++) {
                WeakReference activityWeakReference = activityStack.get(i);
                if (activityWeakReference == null) {
                    continue;
                }
                Activity storedActivity = (Activity) activityWeakReference.get();
                if (storedActivity == null) {
                    continue;
                }
                if (storedActivity instanceof BaseActivity && ((BaseActivity) storedActivity).mIsKeepStack) {
                    break;
                }
                if (sameActivityClass.equals(storedActivity.getClass())) {
                    sameActivities.add(storedActivity);
                }
            }
            trimStack(sameActivities, activity, priority);
        }
        trimOverflow();
    }

    /**
     * 同类Activity超过上限时, 从最早的开始 finish
     */
    private static void trimStack(ArrayList<Activity> sameActivities, Activity activity, int threshold) {
        if (sameActivities == null || activity == null) {
            return;
        }
        int size = sameActivities.size();
        for (int i = 0; i < size - 1; ++i) {
            if (!activity.equals(sameActivities.get(i))) {
                if (activity instanceof BaseActivity) {
                    Activity valueActivity = sameActivities.get(i);
                    if (valueActivity == null || valueActivity.isFinishing()) {
                        sameActivities.remove(i);
                        --size;
                        --i;
                    }
                }
            }
        }
        if (size > threshold) {
            for (int j = 0; j < size - threshold; ++j) {
                Activity activity2 = sameActivities.get(j);
                if (activity2 != null && !activity2.isFinishing()) {
                    activity2.finish();
                }
            }
        }
    }

    /**
     * 受管理的Activity超过容量时, 从栈底开始 finish 多出的部分
     */
    private static void trimOverflow() {
        int maxSize = config.getMaxSize();
        if (activityStack.size() > maxSize) {

            int monitorSize = 0;
            for (int i = 0; i < activityStack.size(); ++i) {
                Activity activity = activityStack.get(i).get();
                if (activity != null) {
                    if (activity instanceof BaseActivity && ((BaseActivity) activity).mIsKeepStack) {
                        break;
                    }
                    if (config.isManaged(activity)) {
                        ++monitorSize;
                    }
                }
            }
            if (monitorSize > maxSize) {
                int size = monitorSize - maxSize;
                for (int j = 0; j < activityStack.size() && size > 0; ++j) {
                    if (activityStack.get(j) == null) {
                        continue;
                    }
                    Activity activity = activityStack.get(j).get();
                    if (activity != null) {
                        if (activity instanceof BaseActivity && ((BaseActivity) activity).mIsKeepStack) {
                            return;
                        }
                        if (config.isManaged(activity)) {
                            activity.finish();
                            --size;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes every entry holding this activity and every cleared reference; each removal
     * decrements i so the element shifted into slot i is examined next.
     */
    private static void removeActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        for (int i = 0; i < activityStack.size(); ++i) {
            if (activityStack.get(i) == null || activityStack.get(i).get() == null) {
                activityStack.remove(i);
                --i;
                continue;
            }
            if (activity != activityStack.get(i).get()) {
                continue;
            }
            activityStack.remove(i);
            --i;
        }
    }


    /**
     * Child activities embedded in a parent report a non-null getParent and are pushed but not
     * counted.
     */
    private static void onActivityAdded(Activity activity) {
        pushActivity(activity);
        // 计数
        if (activity != null && activity.getParent() == null) {
            totalActivityCount.incrementAndGet();
        }
        Log.i(TAG, "CountIncrease sTotalActivityCount = " + totalActivityCount);
    }

    private static void onActivityRemoved(Activity activity) {

        removeActivity(activity);
        // 计数
        if (activity != null && activity.getParent() == null) {
            totalActivityCount.decrementAndGet();
        }
        Log.i(TAG, "CountDecrease sTotalActivityCount = " + totalActivityCount);
    }

    private static Application.ActivityLifecycleCallbacks getLifecycleCallbacks() {
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Activities in other processes of the app are ignored on both create and
                    // destroy, so pushes and removals stay paired.
                    if (ProcessUtils.isMainProcess(activity)) {
                        onActivityAdded(activity);
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }
                @Override
                public void onActivityResumed(Activity activity) {
                    resumedActivity = new WeakReference<>(activity);
                }
                @Override
                public void onActivityPaused(Activity activity) {
                    if (resumedActivity != null && resumedActivity.get() == activity) {
                        resumedActivity = null;
                    }
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    if (ProcessUtils.isMainProcess(activity)) {
                        onActivityRemoved(activity);
                    }
                }
            };
        }
        return lifecycleCallbacks;
    }
}
