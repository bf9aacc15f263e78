/*
 * Sets up process-wide state for the application. attachBaseContext runs first: it calls
 * Reflection.unseal, installs MultiDex and stops the finalizer watchdog. onCreate then publishes
 * the application and its context through AppGlobals and runs launch module 1.
 */
package com.valsaro.beifanli;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.beifanli.compat.launch.LaunchScheduler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import me.weishu.reflection.Reflection;

public class MineBexApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before LaunchScheduler.runModule, so anything that module starts can already
        // read AppGlobals.
        AppGlobals.application = this;
        AppGlobals.context = getApplicationContext();
        LaunchScheduler.runModule(1, null);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Reflection.unseal(base);
        MultiDex.install(base);
        stopFinalizerWatchdog();
    }

    /**
     * 停止FinalizerWatchdogDaemon
     */
    private void stopFinalizerWatchdog() {
        try {
            // Any failure, such as the class or a member not existing on a given runtime, is
            // caught and only printed, so startup continues.
            Class cls = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
            Method stop = cls.getSuperclass().getDeclaredMethod("stop");
            stop.setAccessible(true);
            Field instance = cls.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            Object o2 = instance.get(null);
            stop.invoke(o2);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
