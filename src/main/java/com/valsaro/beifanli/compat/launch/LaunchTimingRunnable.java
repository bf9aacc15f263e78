/*
 * Wraps a task to log its start, time it with the wall clock, and pass the elapsed milliseconds to
 * LaunchTimeMonitor, keyed by the task's simple class name.
 */
package com.valsaro.beifanli.compat.launch;

import com.valsaro.minebex.analyse.monitor.LaunchTimeMonitor;
import com.valsaro.minebex.utils.LogUtils;

/**
 * 计时任务
 *
 */
public class LaunchTimingRunnable implements Runnable {

    private Runnable mTask;

    public LaunchTimingRunnable(Runnable task){
        this.mTask = task;
    }

    @Override
    public void run() {
        try {
            LogUtils.error(mTask.getClass().getSimpleName(), "launch_monitor start ");
            long start = System.currentTimeMillis();
            mTask.run();
            long end = System.currentTimeMillis();
            // For example, a task starting at 1000 ms and ending at 1250 ms reports 250.
            reportRunTime(mTask.getClass().getSimpleName(), end - start);
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    private void reportRunTime(String name, long runTimeMills){
        LogUtils.error(mTask.getClass().getSimpleName(), "launch_monitor runTime :" + runTimeMills);
        LaunchTimeMonitor.getInstance().putLaunchData(name, runTimeMills);
    }
}
