/*
 * Process launcher whose only startup step is installing the child-process crash handler, without
 * the shared launch tasks.
 */
package com.valsaro.beifanli.compat.process;

import android.app.Application;

import com.valsaro.minebex.utils.ChildProcessCrashHandler;

public class UtilsInitProcess implements HBProcess {

    @Override
    public void startProcess(Application application) {
        ChildProcessCrashHandler.getInstance().install();
    }
}
