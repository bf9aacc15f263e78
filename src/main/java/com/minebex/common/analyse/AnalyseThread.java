/*
 * Runs analytics tasks in order on one background HandlerThread shared by the whole process. The
 * thread starts when the singleton is created and the Handler is made on the first post. Each task
 * is wrapped so that any Throwable is printed and does not end the thread.
 */
package com.minebex.common.analyse;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Single background handler thread; posted tasks never throw out of it.
 */

class AnalyseThread
{
    private static final AnalyseThread INSTANCE = new AnalyseThread();
    /**
     * 10 matches Process.THREAD_PRIORITY_BACKGROUND.
     */
    private final HandlerThread thread = new HandlerThread("analyse", 10);
    private Handler handler;

    public static AnalyseThread getInstance()
    {
        return INSTANCE;
    }

    private AnalyseThread()
    {
        thread.start();
    }

    /**
     * Synchronized so that two first posts at once still make only one Handler. getLooper blocks
     * until the started thread has its looper.
     */
    private synchronized Handler getHandler()
    {
        if (handler == null)
        {
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }

    public synchronized void post(Runnable r)
    {
        getHandler().post(new SafeRunnable(r));
    }

    private static class SafeRunnable implements Runnable
    {
        private final Runnable task;

        SafeRunnable(Runnable task)
        {
            this.task = task;
        }

        @Override
        public void run()
        {
            try
            {
                task.run();
            }
            catch (Throwable th)
            {
                th.printStackTrace();
            }
        }
    }
}
