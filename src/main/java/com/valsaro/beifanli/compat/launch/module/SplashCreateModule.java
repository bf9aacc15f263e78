/*
 * Stage module that the factory creates for MODULE_SPLASH_CREATE. Its launch body is empty, so a
 * run through LaunchScheduler only logs and reports its timing.
 */
package com.valsaro.beifanli.compat.launch.module;

import android.app.Activity;

/**
 * splash 创建时的启动任务
 *
 */
class SplashCreateModule extends LaunchModule {

    private static final String TAG = "SplashCreateModule";

    public SplashCreateModule(Activity activity) {
        super(activity);
    }

    @Override
    public void launch(Activity activity) {

    }
}
