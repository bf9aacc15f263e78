/* Stand-in for the Weex inspector library (com.taobao.weex.devtools, not served by any registry; it speaks the devtools protocol to a debug server on a desktop). The activities whose views the debugger may inspect. */
package com.taobao.weex.devtools.inspector.elements.android;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ActivityTracker {
    private static final ActivityTracker sInstance = new ActivityTracker();
    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    public static ActivityTracker get() {
        return sInstance;
    }

    public synchronized void add(Activity activity) {
        if (activity != null) {
            mActivities.add(new WeakReference<>(activity));
        }
    }
}
