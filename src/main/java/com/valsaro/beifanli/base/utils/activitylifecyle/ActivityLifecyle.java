package com.valsaro.beifanli.base.utils.activitylifecyle;

import android.app.Activity;
import android.os.Bundle;

/**
 * The lifecycle steps of one activity class that a listener registered with
 * ActivityLifecycleManager hears; each listener overrides the steps it wants.
 */
public abstract class ActivityLifecyle {

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onActivityResumed(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {
    }
}
