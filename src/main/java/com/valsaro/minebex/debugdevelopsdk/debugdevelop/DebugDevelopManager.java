/*
 * Puts the debug overlay (DebugDevelopView) over every activity of the app: once installed, each
 * resumed activity gets the overlay added to its decor view; uninstall stops that and takes the
 * overlay off the activities still showing it.
 */
package com.valsaro.minebex.debugdevelopsdk.debugdevelop;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

import com.valsaro.minebex.debugdevelopsdk.debugdevelop.helper.LifecycleCallbacksAdapter;
import com.valsaro.minebex.debugdevelopsdk.debugdevelop.view.DebugDevelopView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DebugDevelopManager {

    private static final List<WeakReference<DebugDevelopView>> sViews = new ArrayList<>();

    private static final LifecycleCallbacksAdapter sCallbacks = new LifecycleCallbacksAdapter() {
        @Override
        public void onActivityResumed(Activity activity) {
            attach(activity);
        }
    };

    public static void install(Application application) {
        application.unregisterActivityLifecycleCallbacks(sCallbacks);
        application.registerActivityLifecycleCallbacks(sCallbacks);
    }

    public static void uninstall(Application application) {
        application.unregisterActivityLifecycleCallbacks(sCallbacks);
        for (WeakReference<DebugDevelopView> ref : sViews) {
            DebugDevelopView view = ref.get();
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
        sViews.clear();
    }

    static void attach(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof DebugDevelopView) {
                return;
            }
        }
        DebugDevelopView view = new DebugDevelopView(activity);
        decor.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        sViews.add(new WeakReference<>(view));
    }
}
