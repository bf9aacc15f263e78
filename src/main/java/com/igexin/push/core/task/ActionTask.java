package com.igexin.push.core.task;

import com.igexin.push.base.BaseTask;

public final class ActionTask extends BaseTask
{

    final TaskManager this$0;

    /**
     * Stores the given TaskManager in this$0, while run reaches TaskManager only through its
     * static methods.
     */
    public ActionTask(TaskManager taskmanager)
    {
        super();
        this$0 = taskmanager;
    }

    @Override
    public final void run()
        throws Exception
    {
        // Calls init on every run, always before the inherited pendingTask is dispatched.
        TaskManager.init();
        TaskManager.dispatchAction(pendingTask);
    }
}
