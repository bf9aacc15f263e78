/*
 * Runs a repeating Runnable on a main-looper Handler. start posts it at once, and each run reads
 * the time left until endTime, reports it in milliseconds and posts itself again after the
 * interval, until the time runs out or cancel removes it. endTime and listener are read on every
 * run, so changing them while the countdown runs takes effect at the next tick.
 */
package com.valsaro.beifanli.base.utils;

import android.os.Handler;
import android.os.Looper;

import com.valsaro.minebex.utils.TimeUtils;

/**
 * 倒计时: counts down to an end time (in seconds, server time as TimeUtils gives it), calling
 * onTick on the main thread with the milliseconds left every interval, and onFinish once at the end.
 */
public class CountDownHelper {

    public interface OnCountDownListener {
        void onTick(long timeMillis);

        void onFinish();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endTime;
    private OnCountDownListener listener;
    private Runnable ticker;

    public CountDownHelper setEndTime(long endTimeSeconds) {
        this.endTime = endTimeSeconds;
        return this;
    }

    public CountDownHelper setCountDownListener(OnCountDownListener listener) {
        this.listener = listener;
        return this;
    }

    public void start(final long intervalMillis) {
        // Clearing the previous ticker first means two countdowns never run side by side, so a
        // restart replaces the old one.
        cancel();
        ticker = new Runnable() {
            @Override
            public void run() {
                // The value from getTimeLeft is scaled by 1000, so 90 reported as left becomes
                // 90000 and ticks move in whole-second steps.
                long left = TimeUtils.getTimeLeft(endTime) * 1000L;
                if (left <= 0) {
                    ticker = null;
                    if (listener != null) {
                        listener.onFinish();
                    }
                    return;
                }
                if (listener != null) {
                    listener.onTick(left);
                }
                // If onTick called cancel or start, ticker no longer points at this runnable, so
                // it stops posting itself and only the newer one keeps running.
                if (ticker == this) {
                    // An interval of 0 or less becomes 1 ms, so it is never posted with no delay.
                    handler.postDelayed(this, Math.max(intervalMillis, 1));
                }
            }
        };
        handler.post(ticker);
    }

    public void cancel() {
        if (ticker != null) {
            handler.removeCallbacks(ticker);
            ticker = null;
        }
    }

    public void stop() {
        cancel();
    }
}
