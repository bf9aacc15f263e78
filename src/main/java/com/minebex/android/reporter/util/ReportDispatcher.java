/*
 * Runs report tasks one at a time, in the order they are posted, on a single background
 * HandlerThread that starts when the class loads. post wraps each task so that anything it throws
 * is printed rather than ending the looper thread, and later tasks keep running.
 */
package com.minebex.android.reporter.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

/**
 * 上报串行调度器
 */
public class ReportDispatcher {
    private final HandlerThread thread;

    private static final ReportDispatcher instance = new ReportDispatcher();


    public static ReportDispatcher getInstance() {
        return instance;
    }

    private ReportDispatcher() {
        thread = new HandlerThread("report", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
    }

    private Handler handler;

    /**
     * The handler is created lazily under the instance lock; getLooper waits until the started
     * thread has its looper ready.
     */
    private synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public synchronized void post(Runnable task) {
        getHandler().post(new SafeRunnable(task));
    }

    private static class SafeRunnable implements Runnable {

        private final Runnable delegate;

        SafeRunnable(Runnable delegate) {
            this.delegate = delegate;
        }

        @Override
        public void run() {
            try {
                delegate.run();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
}
