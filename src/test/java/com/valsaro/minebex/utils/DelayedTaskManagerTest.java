package com.valsaro.minebex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valsaro.minebex.model.AppStateFallAsleepEvent;
import com.valsaro.minebex.model.AppStateWakeupEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.greenrobot.event.EventBus;

/** The delayed tasks: each runs once after its delay, paused and resumed with the app's sleep and wake-up. */
@RunWith(RobolectricTestRunner.class)
public class DelayedTaskManagerTest {

    @Test
    public void aTaskRunsOnceThoughTheAppWakesBeforeAndAfterIt() {
        final int[] runs = {0};
        DelayedTaskManager.getInstance().scheduleTask(new DelayedTaskManager.DelayedTask("test_run_once", new Runnable() {
            @Override
            public void run() {
                runs[0]++;
            }
        }, 1000));
        // the app's first screen resumes: AppStateMonitor posts a wake-up with no sleep before it
        EventBus.getDefault().post(new AppStateWakeupEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, runs[0]);
        // the app sleeps and wakes again after the task ran
        EventBus.getDefault().post(new AppStateFallAsleepEvent());
        EventBus.getDefault().post(new AppStateWakeupEvent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, runs[0]);
    }
}
