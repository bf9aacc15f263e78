/*
 * Stand-in for the Getui push SDK's internal task scheduler (com.igexin.push, not served by any
 * registry; a push service): dispatching a task runs it at once.
 */
package com.igexin.push.core.task;

import com.igexin.push.base.BaseTask;

public class TaskManager {
    private static boolean sInitialized;

    public static synchronized void init() {
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static void dispatchAction(BaseTask task) throws Exception {
        if (task != null) {
            task.run();
        }
    }
}
