/*
 * Base for start-up stages: it keeps the activity given at construction and passes it to launch
 * each time the module is run as a Runnable.
 */
package com.valsaro.beifanli.compat.launch.module;

import android.app.Activity;

/**
 * 模块
 *
 */
public abstract class LaunchModule implements Runnable {

    private Activity mActivity;

    public LaunchModule(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void run() {
        launch(mActivity);
    }

    public abstract void launch(Activity activity);

}
