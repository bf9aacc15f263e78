/*
 * Process launcher that only installs the child-process crash handler and skips all shared launch
 * work.
 */
package com.valsaro.beifanli.compat.process;

import android.app.Application;

import com.valsaro.minebex.utils.ChildProcessCrashHandler;

public class UtilsBootProcess implements HBProcess {
    @Override
    public void startProcess(Application application) {
        ChildProcessCrashHandler.getInstance().install();
    }
}
