/*
 * Keeps named Runnables that run on the main-thread Handler, either once right away, every `delay`
 * ms, or both, and pauses and resumes all of them when app events arrive. `schedule` may post the
 * task at once, starts a self-reposting wrapper when `delay` > 0, and records the entry by name.
 * `stopAll` and `startAll` are reached only through the two `onEventMainThread` handlers, which
 * greenrobot EventBus calls on the main thread for `AppStateFallAsleepEvent` and
 * `AppStateWakeupEvent` events. `lastRunTime`, `pendingRunnable` and `skipNextStart` on each entry
 * carry state between these calls.
 */
package com.valsaro.minebex.utils;

import android.os.Handler;
import android.os.Message;

import com.valsaro.minebex.model.AppStateFallAsleepEvent;
import com.valsaro.minebex.model.AppStateWakeupEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class TaskScheduler {

    /**
     * Created lazily by the synchronized `getInstance`, so there is one scheduler and one task map
     * per process.
     */
    private static TaskScheduler instance;

    /**
     * Describes one task. Constructors that leave out `onStartInterval`, `needRunNow` or
     * `startAllNeedRunNow` leave them at 0 or false.
     */
    public static class TaskEntry {

        private String name;
        private Runnable runnable;
        private long delay;
        private long onStartInterval;
        /**
         * Wall-clock millis of the last post. It starts at 0, so the first time check in
         * `startAll` always passes.
         */
        public long lastRunTime = 0;
        /**
         * Periodic wrapper that is currently queued, or null. A null value lets `schedule` or
         * `startAll` build a new one, so the wrapper is never queued twice.
         */
        public Runnable pendingRunnable;
        private boolean needRunNow;
        private boolean startAllNeedRunNow;
        /**
         * Set by `schedule` when it has just run the task and `startAllNeedRunNow` is false. The
         * next `startAll` then clears it instead of running the task again.
         */
        private boolean skipNextStart;

        public TaskEntry(String name, Runnable runnable, long delay, long onStartInterval, boolean needRunNow, boolean startAllNeedRunNow) {
            this.name = name;
            this.runnable = runnable;
            this.delay = delay;
            this.onStartInterval = onStartInterval;
            this.needRunNow = needRunNow;
            this.startAllNeedRunNow = startAllNeedRunNow;
        }

        public TaskEntry(String name, Runnable runnable, long delay, boolean needRunNow) {
            this.name = name;
            this.runnable = runnable;
            this.delay = delay;
            this.needRunNow = needRunNow;
        }

        /**
         * With `needRunNow` false, such an entry only runs periodically, and only if `delay` > 0.
         */
        public TaskEntry(String name, Runnable runnable, long delay) {
            this.name = name;
            this.runnable = runnable;
            this.delay = delay;
        }

        public TaskEntry(String name, Runnable runnable, long delay, boolean needRunNow, boolean startAllNeedRunNow) {
            this.name = name;
            this.runnable = runnable;
            this.delay = delay;
            this.needRunNow = needRunNow;
            this.startAllNeedRunNow = startAllNeedRunNow;
        }
    }

    private Map<String, TaskEntry> tasks = new HashMap<String, TaskEntry>();
    /**
     * The no-argument constructor binds to the Looper of the thread that first calls
     * `getInstance`, so that thread must have one. `handleMessage` adds nothing; the handler only
     * queues Runnables.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }

    };

    private TaskScheduler() {
        EventBus.getDefault().register(this);
    }

    public synchronized static TaskScheduler getInstance() {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    /**
     * Runs the task now when `needRunNow` is set, queues the periodic wrapper when `delay` > 0,
     * and finally stores the entry.
     */
    public void schedule(final TaskEntry task) {
        TaskEntry old = tasks.get(task.name);
        if (old != null && old != task && old.pendingRunnable != null) {
            handler.removeCallbacks(old.pendingRunnable);
            old.pendingRunnable = null;
        }
        if (task.needRunNow) {
            handler.post(task.runnable);
            task.lastRunTime = System.currentTimeMillis();
            // Without this flag, a `startAll` arriving soon after scheduling could run the task a
            // second time.
            if (!task.startAllNeedRunNow) {
                task.skipNextStart = true;
            }
        }
        // The wrapper stamps `lastRunTime`, posts the task, and reposts itself. With `delay` 5000,
        // the task runs at about 5 s, 10 s, 15 s, and so on, until `stopAll` removes it.
        if (task.delay > 0 && task.pendingRunnable == null) {
            task.pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    task.lastRunTime = System.currentTimeMillis();
                    handler.post(task.runnable);
                    task.lastRunTime = System.currentTimeMillis();
                    handler.postDelayed(this, task.delay);
                }
            };
            handler.postDelayed(task.pendingRunnable, task.delay);
        }
        // A later entry with the same name replaces this one in the map, after the older entry's
        // periodic wrapper has been removed at the start of `schedule`.
        tasks.put(task.name, task);
    }

    /**
     * Resumes every stored task. Tasks marked `needRunNow` may run once immediately, and periodic
     * wrappers removed by `stopAll` are queued again.
     */
    private void startAll() {
        for (Map.Entry<String, TaskEntry> entry : tasks.entrySet()) {
            TaskEntry task = entry.getValue();
            if (task.needRunNow) {
                if (task.skipNextStart) {
                    task.skipNextStart = false;
                } else {
                    // Runs when `onStartInterval` is nonzero and has elapsed, or when more than
                    // `delay` ms have passed. Example: `delay` 300000, `onStartInterval` 0, last
                    // run 120000 ms ago. Then 120000 > 300000 is false, so the task does not run
                    // now.
                    if ((task.onStartInterval != 0 && System.currentTimeMillis() - task.lastRunTime > task.onStartInterval)

                            || System.currentTimeMillis() - task.lastRunTime > task.delay) {
                        task.lastRunTime = System.currentTimeMillis();
                        handler.post(task.runnable);
                    }
                }
            }
            // `stopAll` nulled this field, so each wake builds and queues a new wrapper whose
            // first run comes a full `delay` later.
            if (task.delay > 0 && task.pendingRunnable == null) {
                task.pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        task.lastRunTime = System.currentTimeMillis();
                        handler.post(task.runnable);
                        task.lastRunTime = System.currentTimeMillis();
                        handler.postDelayed(this, task.delay);
                    }
                };
                handler.postDelayed(task.pendingRunnable, task.delay);
            }
        }
    }

    /**
     * Removes both the task Runnable and its periodic wrapper from the queue, so nothing runs
     * until `startAll`.
     */
    private void stopAll() {
        for (Map.Entry<String, TaskEntry> entry : tasks.entrySet()) {
            TaskEntry task = entry.getValue();
            handler.removeCallbacks(task.runnable);
            if (task.pendingRunnable != null) {
                handler.removeCallbacks(task.pendingRunnable);
                // Clearing the field is what lets `startAll` re-create the wrapper. Without it,
                // the null check there would skip the restart.
                task.pendingRunnable = null;
            }
        }
    }

    /**
     * An `AppStateFallAsleepEvent` pauses all tasks.
     */
    public void onEventMainThread(AppStateFallAsleepEvent appFallAsleepEvent){
        LogUtils.debug("dbs",TaskScheduler.class.getSimpleName()+" stopAll");
        stopAll();
    }

    /**
     * An `AppStateWakeupEvent` resumes all tasks.
     */
    public void onEventMainThread(AppStateWakeupEvent appWakeupEvent){
        LogUtils.debug("dbs",TaskScheduler.class.getSimpleName()+" startAll");
        startAll();
    }

}
