/*
 * Stage module that the factory builds for MODULE_HOME_LAZY and that runHomeLazyModule posts; its
 * launch body is empty.
 */
package com.valsaro.beifanli.compat.launch.module;

import android.app.Activity;

/**
 * 首页创建时惰性执行的启动任务
 *
 */
public class HomeCreateLazyModule extends LaunchModule {

    private static final String TAG = "HomeCreateLazyLaunchModule";

    public HomeCreateLazyModule(Activity activity) {
        super(activity);
    }

    @Override
    public void launch(Activity activity) {

    }
}
