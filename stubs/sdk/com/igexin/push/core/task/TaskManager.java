/*
 * Stand-in for the Getui push SDK's internal task scheduler (com.igexin.push, not served by any
 * registry; a push service): dispatching a task runs it at once.
 */
package com.igexin.push.core.task;

import com.igexin.push.base.BaseTask;

public class TaskManager {
    /** The SDK readies its scheduler here; this one has nothing to ready. */
    public static void init() {
    }

    public static void dispatchAction(BaseTask task) throws Exception {
        if (task != null) {
            task.run();
        }
    }
}
