/*
 * Runs named periodic jobs on one Handler, stops them all when the app falls asleep and restarts
 * them on wakeup. schedule stores each PollingTask by name, can post it at once, and starts a
 * Runnable that posts the task and re-posts itself every delay milliseconds. stopAll cancels those
 * posts and drops the repeat Runnable, and resumeAll reruns overdue tasks and builds new chains.
 * All three paths read and write the lastRunTime and repeatRunnable state held on each
 * PollingTask.
 */
package com.valsaro.beifanli.base.task;

import android.os.Handler;
import android.os.Message;

import com.valsaro.minebex.event.AppFallAsleepEvent;
import com.valsaro.minebex.event.AppWakeupEvent;
import com.valsaro.minebex.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

public class PollingTaskManager {
    /**
     * Created lazily inside the synchronized getInstance, so at most one manager exists.
     */
    private static PollingTaskManager instance;

    /**
     * Keyed by task name; entries are never removed, so stopAll and resumeAll always see every
     * task that was ever scheduled.
     */
    private Map<String, PollingTask> pollingTasks = new HashMap<>();

    /**
     * Built with the no-arg constructor, so it binds to the Looper of the thread that first calls
     * getInstance; only posted Runnables run on it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private PollingTaskManager() {
        EventBus.getDefault().register(this);
    }

    public synchronized static PollingTaskManager getInstance() {
        if (instance == null) {
            instance = new PollingTaskManager();
        }
        return instance;
    }

    public void schedule(final PollingTask pollingTask) {
        // A second task with a name already in use is ignored entirely, and the first task keeps
        // its settings and chain.
        if (pollingTasks.get(pollingTask.name) != null) {
            return;
        }

        if (pollingTask.needRunNow) {
            // Posting queues the task instead of running it inline, so it runs on the handler's
            // thread after the current message finishes.
            handler.post(pollingTask.task);
            pollingTask.lastRunTime = System.currentTimeMillis();
            if (!pollingTask.startAllNeedRunNow) {
                pollingTask.startAllPending = true;
            }
        }

        // A delay of zero or less schedules no repetition, and the null check stops a second chain
        // from starting beside a live one.
        if (pollingTask.delay > 0 && pollingTask.repeatRunnable == null) {
            pollingTask.repeatRunnable = new Runnable() {
                @Override
                public void run() {
                    pollingTask.lastRunTime = System.currentTimeMillis();
                    handler.post(pollingTask.task);
                    pollingTask.lastRunTime = System.currentTimeMillis();
                    // Re-posting itself keeps the cycle going until stopAll removes it.
                    handler.postDelayed(this, pollingTask.delay);
                }
            };
            handler.postDelayed(pollingTask.repeatRunnable, pollingTask.delay);
        }

        pollingTasks.put(pollingTask.name, pollingTask);
    }

    private void resumeAll() {
        for (Map.Entry<String, PollingTask> entry : pollingTasks.entrySet()) {
            final PollingTask pollingTask = entry.getValue();
            if (pollingTask.needRunNow) {
                // Example: MessageCenterManager's task has delay 300000 and onStartInterval 1000.
                // Waking 5000 ms after its last run gives 5000 > 1000, so it runs at once, long
                // before delay has passed. With onStartInterval 0, a task reruns only once more
                // than delay has passed, and a task never run still has lastRunTime 0, so it
                // always qualifies.
                if ((pollingTask.onStartInterval != 0 && (System.currentTimeMillis() - pollingTask.lastRunTime > pollingTask.onStartInterval))
                        || System.currentTimeMillis() - pollingTask.lastRunTime > pollingTask.delay) {
                    pollingTask.lastRunTime = System.currentTimeMillis();
                    handler.post(pollingTask.task);
                }
            }

            // stopAll set repeatRunnable to null, so a new chain is built here, and its first
            // repeat comes a full delay after wakeup.
            if (pollingTask.delay > 0 && pollingTask.repeatRunnable == null) {
                pollingTask.repeatRunnable = new Runnable() {
                    @Override
                    public void run() {
                        pollingTask.lastRunTime = System.currentTimeMillis();
                        handler.post(pollingTask.task);
                        pollingTask.lastRunTime = System.currentTimeMillis();
                        handler.postDelayed(this, pollingTask.delay);
                    }
                };
                handler.postDelayed(pollingTask.repeatRunnable, pollingTask.delay);
            }
        }
    }

    private void stopAll() {
        for (Map.Entry<String, PollingTask> entry : pollingTasks.entrySet()) {
            final PollingTask pollingTask = entry.getValue();
            // Removes a still-queued immediate run as well as the pending repeat.
            handler.removeCallbacks(pollingTask.task);
            if (pollingTask.repeatRunnable != null) {
                handler.removeCallbacks(pollingTask.repeatRunnable);
                // Clearing it lets resumeAll see that the chain has stopped and build a new one.
                pollingTask.repeatRunnable = null;
            }
        }
    }

    /**
     * Holds one job's settings and run state; only repeatRunnable and lastRunTime are visible
     * outside it.
     */
    public static class PollingTask {
        public Runnable repeatRunnable;
        private String name;
        private Runnable task;
        private long delay;
        private long onStartInterval;
        /**
         * Time in ms of the last post, not of when the task finished; zero until the first run.
         */
        public long lastRunTime = 0;
        private boolean needRunNow;
        private boolean startAllPending;
        private boolean startAllNeedRunNow;

        /**
         * Constructors without these arguments leave onStartInterval at 0 and the flags false, so
         * such a task first runs a full delay after schedule or wakeup.
         */
        public PollingTask(String name, Runnable task, long delay) {
            this.name = name;
            this.task = task;
            this.delay = delay;
        }

        public PollingTask(String name, Runnable task, long delay, long onStartInterval, boolean needRunNow, boolean startAllNeedRunNow) {
            this.name = name;
            this.task = task;
            this.delay = delay;
            this.onStartInterval = onStartInterval;
            this.needRunNow = needRunNow;
            this.startAllNeedRunNow = startAllNeedRunNow;
        }

        public PollingTask(String name, Runnable task, long delay, boolean needRunNow) {
            this.name = name;
            this.task = task;
            this.delay = delay;
            this.needRunNow = needRunNow;
        }

        public PollingTask(String name, Runnable task, long delay, boolean needRunNow, boolean startAllNeedRunNow) {
            this.name = name;
            this.task = task;
            this.delay = delay;
            this.needRunNow = needRunNow;
            this.startAllNeedRunNow = startAllNeedRunNow;
        }
    }

    /**
     * Falling asleep cancels every pending post, and the wakeup handler below restarts them
     * through resumeAll.
     */
    public void onEventMainThread(AppFallAsleepEvent appFallAsleepEvent) {
        LogUtils.debug("ShopPollingTasks", PollingTaskManager.class.getSimpleName() + " stopAll");
        stopAll();
    }

    public void onEventMainThread(AppWakeupEvent appWakeupEvent) {
        LogUtils.debug("ShopPollingTasks", PollingTaskManager.class.getSimpleName() + " startAll");
        resumeAll();
    }


}
