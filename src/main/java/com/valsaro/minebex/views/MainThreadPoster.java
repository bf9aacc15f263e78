/*
 * Runs Runnables later through one static Handler, either one 16ms frame from now or after a
 * chosen delay.
 */
package com.valsaro.minebex.views;

import android.os.Handler;
import android.os.Message;

/**
 * 通过Handler延迟执行Runnable
 * 
 */
public class MainThreadPoster {

	public static final int FRAME_DELAY_MS = 16;

	private static final int WHAT_RUN = 1000;

	private MainThreadPoster() {
		throw new UnsupportedOperationException();
	}

	private static class RunnableHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WHAT_RUN) {
				if (msg.obj != null)
					((Runnable) msg.obj).run();
			}
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class, and
	 * every Runnable runs on that thread.
	 */
	private static final Handler handler = new RunnableHandler();

	public static void post(Runnable runnable) {
		Message msg = new Message();
		msg.what = WHAT_RUN;
		msg.obj = runnable;
		// Each call sends a new message, so posting the same Runnable twice runs it twice.
		handler.sendMessageDelayed(msg, FRAME_DELAY_MS);
	}

	public static void postDelayed(Runnable runnable, long delay) {
		Message msg = new Message();
		msg.what = WHAT_RUN;
		msg.obj = runnable;
		handler.sendMessageDelayed(msg, delay);
	}
}
