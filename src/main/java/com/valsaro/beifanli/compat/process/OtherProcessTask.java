/*
 * Launcher for processes that match no other name: the shared launch tasks, then the ads-only
 * extra step, with no environment step first.
 */
package com.valsaro.beifanli.compat.process;

import android.app.Application;

public class OtherProcessTask implements HBProcess {

    @Override
    public void startProcess(Application application) {
        ProcessTasks.commonLaunchTasks(application);
        ProcessTasks.otherProcessTasks(application);
    }

}
