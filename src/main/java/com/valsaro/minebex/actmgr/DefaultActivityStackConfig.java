/*
 * Enables tracking with no overall cap and no per-class limit, so the manager records activities
 * but its trims never finish any.
 */
package com.valsaro.minebex.actmgr;

import android.app.Activity;

import com.valsaro.minebex.activity.BaseActivity;

public class DefaultActivityStackConfig implements IActivityStackConfig {

    public DefaultActivityStackConfig() {
    }

    /**
     * Only live, not-finishing, top-level BaseActivity instances outside the Tinker package count
     * toward the overall cap.
     */
    @Override
    public boolean isManaged(Activity activity) {
        return activity != null
                && activity.getClass() != null
                && activity.getClass().getName() != null
                && !activity.isFinishing()
                && activity.getParent() == null
                && activity instanceof BaseActivity
                && !activity.getClass().getName().contains("com.tencent.tinker");

    }

    @Override
    public int getPriority(Activity activity) {
        return Integer.MAX_VALUE; // 默认不限制同类Activity的数量
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getMaxSize() {
        return Integer.MAX_VALUE;
    }
}
