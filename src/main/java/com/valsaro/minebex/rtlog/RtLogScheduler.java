/*
 * Single background HandlerThread, started when the class loads, on which dispatches and retries
 * run one after another in time order.
 */
package com.valsaro.minebex.rtlog;

import android.os.Handler;
import android.os.HandlerThread;

class RtLogScheduler {

    private static final RtLogScheduler instance = new RtLogScheduler();

    static RtLogScheduler getInstance() {
        return instance;
    }

    private final Handler handler;

    private RtLogScheduler() {
        HandlerThread thread = new HandlerThread("RtLogThread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    synchronized void postDelayed(Runnable r, long delayInMillis) {
        handler.postDelayed(new SafeRunnable(r), delayInMillis);
    }


    /**
     * Catches every Throwable so one failing task cannot stop the looper thread.
     */
    private static class SafeRunnable implements Runnable {

        private final Runnable r;

        SafeRunnable(Runnable r) {
            this.r = r;
        }

        @Override
        public void run() {
            try {
                r.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
