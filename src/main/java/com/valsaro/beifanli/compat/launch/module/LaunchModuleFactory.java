/*
 * Maps a LaunchScheduler stage id to a new module bound to the given activity. The id must equal
 * one constant exactly, so 0, or a combined value such as MODULE_APP_CREATE | MODULE_SPLASH_CREATE
 * (3), falls to the default and throws IllegalArgumentException.
 */
package com.valsaro.beifanli.compat.launch.module;

import android.app.Activity;

import com.valsaro.beifanli.compat.launch.LaunchScheduler;

/**
 * 启动模块工厂方法
 *
 */
public class LaunchModuleFactory {

    public static LaunchModule create(int module, Activity activity){
        switch (module) {
            case LaunchScheduler.MODULE_APP_CREATE:
                return new AppCreateModule(activity);
            case LaunchScheduler.MODULE_SPLASH_CREATE:
                return new SplashCreateModule(activity);
            case LaunchScheduler.MODULE_PRIVACY_AGREE:
                return new PrivacyAgreeModule(activity);
            case LaunchScheduler.MODULE_HOME_LAZY:
                return new HomeCreateLazyModule(activity);
            default:
                throw new IllegalArgumentException("not module of value: " + module);
        }
    }

}
