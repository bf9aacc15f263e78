/*
 * Stand-in for a task of the Getui push SDK's internal scheduler (com.igexin.push, not served by any
 * registry; a push service). A task may carry the task it hands on when it runs.
 */
package com.igexin.push.base;

public abstract class BaseTask {
    protected BaseTask pendingTask;

    public abstract void run() throws Exception;
}
