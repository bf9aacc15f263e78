/*
 * The one background thread on which label spans are built (image labels wait for their
 * pictures there).
 */
package com.valsaro.android.labels.dispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Dispatcher {

    private static final Dispatcher INSTANCE = new Dispatcher();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "labels-dispatcher");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static Dispatcher get() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
