/*
 * Process-wide holder for the single WeexDebugView instance. Once addWeexDebugView registers the
 * lifecycle callbacks, the view is created on the next activity resume. It then moves between
 * activities: it is added to the resumed activity's decor view and removed on pause, since a view
 * can have only one parent. The enable state is applied to the view directly when it exists, or
 * kept until the view is created.
 */
package com.valsaro.minebex.weex.dev;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewGroup;

import com.valsaro.minebex.AppGlobals;

public class WeexDebugViewManager {
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile WeexDebugViewManager sInstance;
    private WeexDebugView mWeexView;
    private boolean mDebugEnable;
    /**
     * Tag set on the view so decor views can be searched for it before adding or removing.
     */
    private static final String WEEX_VIEW_TAG = "com.valsaro.minebex.weex.dev.weexview";
    private WeexDebugViewManager() {}
    public static WeexDebugViewManager getInstance() {
        if (sInstance == null) {
            synchronized (WeexDebugViewManager.class) {
                if (sInstance == null) {
                    sInstance = new WeexDebugViewManager();
                }
            }
        }
        return sInstance;
    }

    public void addWeexDebugView() {
        // The view appears only from the next onActivityResumed, not on an activity that is
        // already showing.
        AppGlobals.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public void removeWeexDebugView() {
        AppGlobals.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
        if (mWeexView != null) {
            Activity currentActivity = AppGlobals.getTopActivity();
            // Removes the view from the top activity only; the callbacks are already unregistered,
            // so no later resume adds it back.
            ViewGroup rootView = (ViewGroup) currentActivity.getWindow().getDecorView();
            if (rootView.findViewWithTag(WEEX_VIEW_TAG) != null) {
                rootView.removeView(mWeexView);
            }
        }
    }

    /**
     * 设置开启和禁用
     */
    public void weexViewEnable(Boolean enable) {
        if (mWeexView != null) {
            mWeexView.setWeexViewStatus(enable);
        } else {
            // Kept until onActivityResumed creates the view; once the view exists, this field is
            // no longer updated.
            mDebugEnable = enable;
        }
    }

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (mWeexView == null) {
                // The view is created with the application context, so the singleton holds no
                // activity, and is reused for every later activity.
                mWeexView = new WeexDebugView(activity.getApplicationContext());
                mWeexView.setTag(WEEX_VIEW_TAG);
                if (mDebugEnable) {
                    mWeexView.setWeexViewStatus(true);
                }
            }
            try {
                ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                // The tag check prevents a second add to the same decor view; the catch covers
                // addView failures such as the view still having another parent.
                if (rootView.findViewWithTag(WEEX_VIEW_TAG) == null) {
                    rootView.addView(mWeexView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (mWeexView != null) {
                ViewGroup rootView = (ViewGroup) activity.getWindow().getDecorView();
                // Detaching on pause frees the view so the next resumed activity can take it.
                if (rootView.findViewWithTag(WEEX_VIEW_TAG) != null) {
                    rootView.removeView(mWeexView);
                }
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

        }
    };
}
