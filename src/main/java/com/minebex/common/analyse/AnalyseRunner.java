/*
 * Public entry point that queues a task on the package-private analyse thread.
 */
package com.minebex.common.analyse;

public class AnalyseRunner {

    public static void post(Runnable runnable) {
        AnalyseThread.getInstance().post(runnable);
    }

}
