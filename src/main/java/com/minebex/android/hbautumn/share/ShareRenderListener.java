/*
 * Tracks a render operation through running, paused, stopped and timed-out states, with an
 * optional Handler-driven timeout. resume arms the timeout and marks running; pause and stop
 * disarm it; when it fires while running, onTimeout reports STATE_TIMED_OUT. Subclasses get
 * onPaused and onStateChanged only for transitions out of running.
 */
package com.minebex.android.hbautumn.share;

import android.os.Handler;

import androidx.annotation.Nullable;

public abstract class ShareRenderListener {
    public static final int STATE_RUNNING = 0;
    public static final int STATE_PAUSED = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_TIMED_OUT = 3;

    /**
     * Starts as running, but no timeout is armed until resume is called.
     */
    public int state = STATE_RUNNING;
    public Handler handler;
    public int timeoutMillis;
    public Runnable timeoutRunnable;

    public ShareRenderListener(@Nullable Handler handler) {
        // The default timeout is 10000 ms.
        this(handler, 10000);
    }

    public ShareRenderListener(@Nullable Handler handler, int timeoutMillis) {
        this.handler = handler;
        this.timeoutMillis = timeoutMillis;
    }

    /**
     * 运行中时移除超时回调，并通知停止
     */
    public void stop() {
        if (state == STATE_RUNNING) {
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
            onStateChanged(STATE_STOPPED);
        }
        state = STATE_STOPPED;
    }

    /**
     * 重新设置超时消息，并进入运行状态
     */
    public void resume() {
        if (handler != null) {
            // The runnable is created once and reused, so removeCallbacks can find the pending
            // post.
            if (timeoutRunnable == null) {
                timeoutRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The state is checked again when the post runs, so a timeout is not
                        // reported outside running.
                        if (state == STATE_RUNNING) {
                            // 将此次操作设置为完成
                            onTimeout();
                        }
                    }
                };
            }
            // Any pending timeout is removed first, so calling resume while running re-arms it.
            handler.removeCallbacks(timeoutRunnable);
            handler.postDelayed(timeoutRunnable, timeoutMillis);
        }
        // Without a handler the state still becomes running, but no timeout will fire.
        state = STATE_RUNNING;
    }

    /**
     * 运行中时移除超时回调，并通知暂停
     */
    public void pause() {
        if (state == STATE_RUNNING) {
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
            onPaused();
        }
        state = STATE_PAUSED;
    }

    /**
     * 超时了
     */
    public void onTimeout() {
        if (state == STATE_RUNNING) {
            // 将此次操作设置为完成
            onStateChanged(STATE_TIMED_OUT);
        }
        state = STATE_TIMED_OUT;
    }

    public abstract void onPaused();

    public abstract void onStateChanged(int finalState);
}
