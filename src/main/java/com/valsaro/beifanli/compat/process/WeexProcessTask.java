/*
 * Weex process launcher that runs the shared tasks, then the other-process tasks, then dispatches
 * the weex_create action. Any Throwable is printed and swallowed, so a failing step skips the
 * steps after it without crashing the process.
 */
package com.valsaro.beifanli.compat.process;

import android.app.Application;

import com.valsaro.minebex.core.MineBexActionManager;

public class WeexProcessTask implements HBProcess {

    public WeexProcessTask() {
    }

    @Override
    public void startProcess(Application application) {
        try {
            ProcessTasks.commonLaunchTasks(application);
            ProcessTasks.otherProcessTasks(application);
            MineBexActionManager.invoke("beibeiaction://minebex/weex_create");
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

}
