/*
 * Drives the start-up stages: LaunchModuleFactory turns a stage id into a task, and
 * LaunchTimingRunnable runs it so its duration is reported. runModule runs a stage at once on the
 * calling thread. postRunnable instead defers a task until the activity's decor view handles its
 * post, then queues it on the supplied handler. runHomeLazyModule uses this deferred path for the
 * home-lazy stage.
 */
package com.valsaro.beifanli.compat.launch;

import android.app.Activity;
import android.view.View;

import com.valsaro.minebex.utils.NoLeakHandler;
import com.valsaro.beifanli.compat.launch.module.LaunchModuleFactory;

import java.lang.ref.WeakReference;

/**
 * 启动阶段调度器
 */
public class LaunchScheduler {

    /**
     * Stage ids for runModule and LaunchModuleFactory.create must be passed one at a time. The
     * factory matches exact values, so a combination such as 0x0003 throws.
     */
    public static final int MODULE_APP_CREATE = 0x0001;
    public static final int MODULE_SPLASH_CREATE = 0x0002;
    public static final int MODULE_HOME_LAZY = 0x0004;
    // 同意隐私弹窗后，执行初始化
    public static final int MODULE_PRIVACY_AGREE = 0x0008;

    private NoLeakHandler mHandler;
    private Activity mActivity;

    /**
     * Held weakly so the scheduler does not keep the window's view tree alive; once the reference
     * is cleared, postRunnable drops tasks without notice.
     */
    private WeakReference<View> mDecorViewRef;

    public LaunchScheduler(Activity activity, NoLeakHandler handler) {
        if (activity == null || handler == null) {
            throw new IllegalArgumentException("The activity and handler must not be null.");
        }
        this.mHandler = handler;
        this.mActivity = activity;
        this.mDecorViewRef = new WeakReference<>(activity.getWindow().getDecorView());
    }

    public void postRunnable(Runnable task) {
        if (mDecorViewRef != null && mDecorViewRef.get() != null && mHandler != null) {
            // There are two hops: the view post waits for the decor view's turn on its thread,
            // then the timed wrapper is queued on mHandler.
            mDecorViewRef.get().post(new Runnable() {
                @Override
                public void run() {
                    mHandler.post(new LaunchTimingRunnable(task));
                }
            });
        }
    }

    public static void runModule(int module, Activity activity) {
        new LaunchTimingRunnable(LaunchModuleFactory.create(module, activity)).run();
    }

    /**
     * 惰性执行的 module
     */
    public void runHomeLazyModule() {
        postRunnable(LaunchModuleFactory.create(MODULE_HOME_LAZY, mActivity));
    }

}
