/*
 * Main-process launcher: it assigns the globals, then runs the tasks every process shares, then
 * the main-only tasks, always in that order.
 */
package com.valsaro.beifanli.compat.process;

import android.app.Application;

public class MainProcessTask implements HBProcess {

    protected final String processName = "MainProcess";

    public MainProcessTask() {
    }

    @Override
    public void startProcess(Application application) {
        ProcessTasks.setupEnvironment(application);
        ProcessTasks.commonLaunchTasks(application);
        ProcessTasks.mainProcessTasks(application);
    }

}
