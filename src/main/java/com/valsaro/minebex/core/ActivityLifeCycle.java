/*
 * Tracks the current activity and whether the app is in the foreground, and rebroadcasts each
 * resume and pause within the process. A pause schedules a check on the main thread one second
 * later, and any resume cancels it, so moving between activities never counts as leaving the app.
 * Entering the foreground starts frame-rate monitoring, logs systemStart and, once per process,
 * sets page sampling rates. The delayed check logs systemEnd and flushes the monitors.
 */
package com.valsaro.minebex.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.minebex.log.MineBexLogger;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.analyse.EventUploader;
import com.valsaro.minebex.analyse.monitor.FrameRateMonitor;
import com.valsaro.minebex.analyse.monitor.LaunchTimeMonitor;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.model.AppBackgroundEvent;
import com.valsaro.minebex.model.AppForegroundEvent;
import com.valsaro.minebex.monitor.app.AppStateMonitor;
import com.valsaro.minebex.monitor.page.PageLifecycleMonitor;
import com.valsaro.minebex.outlink.BackViewManager;
import com.valsaro.minebex.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

/**
 * Application的生命周期管理类
 */
public class ActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    protected static final String TAG = "MineBexActivityLifeCycle";

    public final static int STATE_RESUMED = 0;
    public final static int STATE_PAUSED = 1;
    public final static String ACTION_ACTIVITY_CHANGE = "com.minebex.android.activity_change";
    public final static String EXTRA_ACTIVITY_NAME = "activity_name";
    public final static String EXTRA_ACTIVITY_LIFE = "activity_life";

    private static ActivityLifeCycle instance;

    /**
     * Bound to the main looper, so the delayed background check runs on the UI thread alongside
     * the lifecycle callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The only background check allowed to be pending; each pause replaces it and each resume
     * removes it.
     */
    private Runnable pendingBackgroundTask;
    /**
     * paused and foreground start in the backgrounded state, so the first resume counts as coming
     * to the foreground.
     */
    private boolean paused = true;
    private boolean foreground = false;
    //是否为第一次启动应用
    private boolean firstLaunch = true;

    /**
     * Held weakly so a finished activity is not kept alive; getCurrentActivity returns null once
     * it has been collected.
     */
    private WeakReference<Activity> currentActivity;

    private ActivityLifeCycle() {
    }

    /**
     * Synchronized lazy creation keeps a single instance even when two threads ask for it first.
     */
    public static synchronized ActivityLifeCycle getInstance() {
        if (instance == null) {
            instance = new ActivityLifeCycle();
        }

        return instance;
    }

    public Activity getCurrentActivity() {
        if (currentActivity != null) {
            return currentActivity.get();
        }
        return null;
    }

    public boolean isForeground() {
        return foreground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LogUtils.debug(TAG, activity.getLocalClassName() + " onActivityCreated");
        // Set on creation as well as on resume, so the activity is known before it first resumes.
        currentActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LogUtils.debug(TAG, activity.getLocalClassName() + " onActivityStarted");
        BackViewManager.getInstance().showView(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LogUtils.debug(TAG, activity.getLocalClassName() + " onActivityResumed");
        AppStateMonitor.getInstance().onActivityResumed(activity);
        BackViewManager.getInstance().onActivityResume(activity);

        String activity_name = activity.getClass().getName();
        sendActivityChange(activity_name, STATE_RESUMED);

        paused = false;

        // Frame monitoring needs API level 17 or higher and the config switch. The page name is
        // recorded on every resume, but monitoring starts only when entering the foreground.
        if (Build.VERSION.SDK_INT > 16 && HBConfigManager.getInstance().isFrameSkipCheckOn()) {
            //记录页面
            FrameRateMonitor.getInstance().setCurrentPage(activity_name);
            if (!foreground) {
                //启动帧率监控
                FrameRateMonitor.getInstance().startIfEnabled();
            }
        }

        if (!foreground) {
            LogUtils.debug(TAG, "App to Foregroud");
            // app到前台
            EventBus.getDefault().post(new AppForegroundEvent());
            MineBexLogger.getLogger("SystemInfo").log("systemStart");
            // Clearing firstLaunch here means initMonitor runs once per process, on the first
            // entry to the foreground.
            if (firstLaunch) {
                //第一次启动应用初始化性能监控
                initMonitor();
                firstLaunch = false;
            }
        } else {
            LogUtils.debug(TAG, "checkServerResultStatus");
        }

        foreground = true;

        // This cancel absorbs the previous activity's pause: if A pauses and B resumes 300 ms
        // later, A's check never runs and foreground stays true.
        if (pendingBackgroundTask != null) {
            handler.removeCallbacks(pendingBackgroundTask);
        }

        // 保存currentActivity
        currentActivity = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        LogUtils.debug(TAG, activity.getLocalClassName() + " onActivityPaused");

        String activity_name = activity.getClass().getName();
        sendActivityChange(activity_name, STATE_PAUSED);
        paused = true;

        if (pendingBackgroundTask != null) {
            handler.removeCallbacks(pendingBackgroundTask);
        }

        // Example: the last activity pauses at t=0 and nothing resumes. At t=1000 ms paused and
        // foreground are both true, so the app is marked as background. Assigning the field inside
        // the call lets the next resume or pause remove this runnable.
        handler.postDelayed(pendingBackgroundTask = new Runnable() {
            @Override
            public void run() {
                if (paused && foreground) {
                    LogUtils.debug(TAG, "App to Backgroud");
                    if (Build.VERSION.SDK_INT > 16 && HBConfigManager.getInstance().isFrameSkipCheckOn()) {
                        FrameRateMonitor.getInstance().flushReport();
                        LaunchTimeMonitor.getInstance().cancel();
                        if (LogUtils.enabled)
                            LaunchTimeMonitor.getInstance().iterateData();
                    }
                    foreground = false;
                    EventBus.getDefault().post(new AppBackgroundEvent());
                    MineBexLogger.getLogger("SystemInfo").log("systemEnd");
                    if (LogUtils.enabled) {
                        EventUploader.getInstance().uploadEvents();
                    }
                }

                // Runs every time the check fires, even when the app is still treated as
                // foreground.
                BackViewManager.getInstance().hideView(getCurrentActivity());
            }
        }, 1000L);

    }

    @Override
    public void onActivityStopped(Activity activity) {
        LogUtils.debug(TAG, activity.getLocalClassName() + " onActivityStopped");
        AppStateMonitor.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LogUtils.debug(TAG, activity.getLocalClassName() + " onActivityDestroyed");
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process see it; the life extra
     * holds STATE_RESUMED or STATE_PAUSED.
     */
    private void sendActivityChange(String activity_name, int activity_life) {
        Intent intent = new Intent(ACTION_ACTIVITY_CHANGE);
        intent.putExtra(EXTRA_ACTIVITY_NAME, activity_name);
        intent.putExtra(EXTRA_ACTIVITY_LIFE, activity_life);
        LocalBroadcastManager.getInstance(AppGlobals.getApplication()).sendBroadcast(intent);
    }

    /**
     * 初始化性能监控
     */
    private void initMonitor() {
        PageLifecycleMonitor.setSampleRates(HBConfigManager.getInstance().getPerTargets());
    }
}
