/*
 * Tracks whether the app has a visible Activity and posts wake or sleep events on the default
 * EventBus. Activity resume and stop callbacks update a weak reference to the current Activity and
 * recompute the state from it. On a change they schedule a check message, and handling that
 * message posts the event that matches the state at that moment. Going to sleep is delayed, so a
 * quick return cancels the pending message and neither event is posted.
 */
package com.valsaro.minebex.monitor.app;

import android.app.Activity;
import android.os.Message;

import com.minebex.log.MineBexLogger;
import com.valsaro.minebex.model.AppStateFallAsleepEvent;
import com.valsaro.minebex.model.AppStateWakeupEvent;
import com.valsaro.minebex.utils.NoLeakHandler;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;

public class AppStateMonitor implements NoLeakHandler.MessageHandler {

    private static final String TAG = "a";
    // app休眠的时延、超过该时延到发送休眠事件
    private static final long SLEEP_DELAY_MS = 80000;
    private static final int MSG_CHECK = 1;
    // 正在显示的Activity
    private WeakReference<Activity> activityRef;
    // 保存app状态
    private AppState state = AppState.FALL_ASLEEP;
    // 检测Handler
    private NoLeakHandler handler = new NoLeakHandler(this);

    private AppStateMonitor() {
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_CHECK) {
            dispatchEvent();
        }
    }

    public void onActivityResumed(Activity activity) {
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = new WeakReference<>(activity);
        if (updateState()) {
            MineBexLogger.getLogger("App_Sleep_Tag").log(TAG, "app state changed -> send sendNotifyEvent");
            scheduleNotify();
        }
    }

    public void onActivityStopped(Activity activity) {
        // Only clears when the stopped Activity is the one held, so a stop that arrives after the
        // next Activity has resumed leaves the app awake.
        if (activityRef != null && activityRef.get() == activity) {
            activityRef.clear();
        }
        if (updateState()) {
            scheduleNotify();
        }
    }

    /**
     * 更新状态，如状态未变则返回false，已变则返回true
     */
    private boolean updateState() {
        final AppState oldState = this.state;
        // The initial state is FALL_ASLEEP, so the first resume always counts as a change.
        final AppState newState = (activityRef != null && activityRef.get() != null) ? AppState.WEAK_UP : AppState.FALL_ASLEEP;
        this.state = newState;
        return oldState != newState;
    }

    /**
     * 发送通知，如果有check Message, 则删除之。 执行到这里的一般都是状态真的有改变
     */
    private void scheduleNotify() {
        // A pending check means the previous change has not been announced yet, so this change
        // reverses it and both are dropped. For example, a stop at t=0 queues a sleep check for
        // t=80000 ms, and a resume at t=30000 ms removes it.
        if (handler.hasMessages(MSG_CHECK)) {
            handler.removeMessages(MSG_CHECK);
        } else if (state == AppState.WEAK_UP) {
            handler.sendEmptyMessage(MSG_CHECK);
        } else if (state == AppState.FALL_ASLEEP) {
            // 延迟一定时间再发送休眠事件
            handler.sendEmptyMessageDelayed(MSG_CHECK, SLEEP_DELAY_MS);
        }
    }

    /**
     * 发送事件
     */
    private void dispatchEvent() {
        if (state == AppState.WEAK_UP) {
            EventBus.getDefault().post(new AppStateWakeupEvent());
        } else if (state == AppState.FALL_ASLEEP) {
            EventBus.getDefault().post(new AppStateFallAsleepEvent());
        }
    }

    public boolean isAsleep() {
        return state == AppState.FALL_ASLEEP;
    }

    public static AppStateMonitor getInstance() {
        return AppStateMonitor.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final AppStateMonitor INSTANCE = new AppStateMonitor();
    }
}
