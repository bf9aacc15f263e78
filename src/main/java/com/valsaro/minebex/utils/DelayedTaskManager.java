/*
 * Keeps a process-wide table of named delayed tasks and posts their runnables on a Handler. The
 * instance registers itself with the default EventBus when created. An AppStateFallAsleepEvent
 * removes every pending runnable, and an AppStateWakeupEvent posts them all again with their full
 * original delay rather than the time left. A task leaves the table when it runs, and runs only
 * while it is there, so a resume posts only the tasks that have not run yet and a copy posted twice
 * runs once.
 */
package com.valsaro.minebex.utils;

import android.os.Handler;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 延迟队列，用来定时运行任务
 */
public class DelayedTaskManager {
    private static DelayedTaskManager instance;
    private Map<String, DelayedTask> tasks = new HashMap<>();
    /**
     * The no-argument Handler binds to the Looper of whichever thread first calls getInstance, so
     * that thread must have one, and the runnables run there.
     */
    private Handler handler = new Handler();

    private DelayedTaskManager() {
        EventBus.getDefault().register(this);
    }

    public synchronized static DelayedTaskManager getInstance() {
        if (instance == null) {
            instance = new DelayedTaskManager();
        }
        return instance;
    }

    /**
     * Only a positive delay posts the runnable now; tasks with zero or negative delay are just
     * stored. A task with the same name replaces the stored entry.
     */
    public void scheduleTask(DelayedTask task) {
        if (task.delay > 0)
            handler.postDelayed(task.runnable, task.delay);
        tasks.put(task.name, task);
    }

    /**
     * 只保存任务，不设定定时器
     */
    public void storeTask(DelayedTask task) {
        // Stores the task so a later resume posts it, without posting anything now.
        if (task != null) {
            tasks.put(task.name, task);
        }
    }

    private void resumeTasks() {
        for (Iterator<Entry<String, DelayedTask>> iter = tasks.entrySet().iterator(); iter
                .hasNext(); ) {
            DelayedTask task = iter.next().getValue();
            if (task.delay > 0)
                handler.postDelayed(task.runnable, task.delay);
        }
    }

    private void pauseTasks() {
        for (Iterator<Entry<String, DelayedTask>> iter = tasks.entrySet().iterator(); iter
                .hasNext(); ) {
            DelayedTask task = iter.next().getValue();
            handler.removeCallbacks(task.runnable);
        }
    }


    public void onEventMainThread(com.valsaro.minebex.model.AppStateFallAsleepEvent event) {
        pauseTasks();
    }

    public void onEventMainThread(com.valsaro.minebex.model.AppStateWakeupEvent event) {
        resumeTasks();
    }

    public static class DelayedTask {
        private String name;
        private Runnable runnable;
        private long delay;

        public DelayedTask(String name, final Runnable runnable, long delay) {
            super();
            this.name = name;
            this.runnable = new Runnable() {
                @Override
                public void run() {
                    if (getInstance().tasks.values().remove(DelayedTask.this))
                        runnable.run();
                }
            };
            this.delay = delay;
        }

    }
}
