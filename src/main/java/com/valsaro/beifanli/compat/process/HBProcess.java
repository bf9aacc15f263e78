/*
 * Contract for the startup work one process runs with its Application.
 */
package com.valsaro.beifanli.compat.process;

import android.app.Application;

public interface HBProcess {

    void startProcess(Application application);
}
