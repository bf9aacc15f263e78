/*
 * Supplies the policy ActivityStackManager reads: whether tracking runs, the overall cap on
 * managed activities, which activities count, and per-class retention limits.
 */
package com.valsaro.minebex.actmgr;

import android.app.Activity;

public interface IActivityStackConfig {
    /**
     * ActivityStack的容量
     */
    int getMaxSize();

    /**
     * 是否将这个Activity跟踪管理
     */
    boolean isManaged(Activity activity);

    /**
     * 是否开启 ActivityStack功能
     */
    boolean isEnabled();

    /**
     * 同类Activity在栈中可保留的最大数量, 返回 Integer.MAX_VALUE 表示不限制
     */
    int getPriority(Activity activity);
}
