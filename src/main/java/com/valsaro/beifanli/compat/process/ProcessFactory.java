/*
 * Picks a launcher by comparing the process name with the application package. An exact match
 * gives the main task, and the package plus ":weex" gives the Weex task. Any other name, null
 * included, gets the fallback task.
 */
package com.valsaro.beifanli.compat.process;

import android.text.TextUtils;
import android.util.Log;

import com.valsaro.minebex.AppGlobals;

public class ProcessFactory {

    public static final String WEEX_PROCESS_SUFFIX = ":weex";

    public static HBProcess createProcess(String processName) {
        Log.e("ProcessFactory", "getProcess" + processName);
        if (TextUtils.equals(processName, AppGlobals.getApplication().getPackageName())) {
            return new MainProcessTask();
        } else if (TextUtils.equals(AppGlobals.getApplication().getPackageName() + WEEX_PROCESS_SUFFIX, processName)) {
            return new WeexProcessTask();
        } else {
            return new OtherProcessTask();
        }
    }

}
