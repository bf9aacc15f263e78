/*
 * Application-creation stage. It sets up security utilities first. Then, between launch-time
 * stages 1 and 2, it runs the initialiser picked for the current process, checks the signature,
 * installs the permission interceptor and the page lifecycle listener, sets the app key and
 * registers the logout callback. Everything works on the global Application.
 */
package com.valsaro.beifanli.compat.launch.module;

import android.app.Activity;
import android.app.Application;

import com.hjq.permissions.XXPermissions;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.MinebexConfig;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.analyse.PageTracker;
import com.valsaro.minebex.analyse.monitor.LaunchTimeMonitor;
import com.valsaro.minebex.monitor.page.PageLifecycleMonitor;
import com.valsaro.minebex.permission.PermissionInterceptor;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.SecurityUtils;
import com.valsaro.minebex.utils.SignCheckUtil;
import com.valsaro.beifanli.compat.process.ProcessFactory;

/**
 * 应用创建时的启动任务
 *
 */
class AppCreateModule extends LaunchModule {

    private static final String TAG = "AppCreateLaunchModule";

    public AppCreateModule(Activity activity) {
        super(activity);
    }

    @Override
    public void launch(Activity activity) {
        Application application = AppGlobals.getApplication();
        SecurityUtils.init(application);

        // Stages 1 and 2 bracket the steps below so the launch monitor can measure them;
        // SecurityUtils is set up before the first mark.
        LaunchTimeMonitor.getInstance().recordStage(1);
        // The initialiser is chosen by the current process name, so this stage can do different
        // work in each process of the app.
        ProcessFactory.createProcess(CommonUtils.getCurrentProcessName(application)).startProcess(application);
        SignCheckUtil.checkSign();
        XXPermissions.setInterceptor(new PermissionInterceptor());
        PageTracker.getInstance().setLifeCycleListener(new PageLifecycleMonitor());
        MinebexConfig.appKey = "YOUR_APP_ID";
        AccountManager.setLogoutCallBack(AppCreateModule::markLoginCompleted);
        LaunchTimeMonitor.getInstance().recordStage(2);
    }

    /**
     * 清除登录完成标记，并重置新人任务进行中状态
     */
    private static void markLoginCompleted() {
        // Registered above as the logout callback, so both preference changes happen each time the
        // account logs out.
        PreferenceUtils.removeKey(AppGlobals.context, "login_success_completely");
        PreferenceUtils.putBoolean(AppGlobals.context, "KEY_NEWER_TASK_IN_PROGRESS", false);
    }

}
