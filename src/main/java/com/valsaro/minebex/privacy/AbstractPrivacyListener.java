/*
 * Base for privacy listeners that hold their activity weakly and check that it is still alive
 * before using it.
 */
package com.valsaro.minebex.privacy;

import android.os.Build;

import com.valsaro.minebex.activity.BaseActivity;

import java.lang.ref.WeakReference;

public abstract class AbstractPrivacyListener<A extends BaseActivity> implements IPrivacyListener {

    protected WeakReference<A> activityRef;

    public AbstractPrivacyListener(A activity) {
        activityRef = new WeakReference<>(activity);
    }

    protected boolean isOK() {
        boolean isOk = activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // isDestroyed exists only from API 17, so older devices rely on the null and
            // isFinishing checks alone.
            return isOk ? (!activityRef.get().isDestroyed()) : false;
        }
        return isOk;
    }

    protected A getActivity() {
        return activityRef != null ? activityRef.get() : null;
    }
}
