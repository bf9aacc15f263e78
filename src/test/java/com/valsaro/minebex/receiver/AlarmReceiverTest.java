/*
 * Checks that a notification alarm set through AlarmUtils reaches AlarmReceiver, and that the
 * receiver passes its NotificationModel to the invoker installed in setUp, which records models in
 * a list. setUp points AppGlobals at the Robolectric application, resets the receiver's static
 * flag and then installs the invoker. One test fires the shadow alarm manager's pending alarm; the
 * other calls onReceive directly with a bare intent.
 */
package com.valsaro.minebex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.model2.NotificationModel;
import com.valsaro.minebex.utils.alarmmannager.alarm.AlarmUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

/** A scheduled alarm fires into AlarmReceiver, which hands its notification to the registered invoker. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * Models handed to the invoker, in arrival order; each test checks its size and contents.
     */
    private final List<NotificationModel> shown = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        AppGlobals.context = app;
        // Static state outlives a single test in the same process, so the flag is reset before
        // each test's invoker is set.
        AlarmReceiver.sInvokerRegistered = false;
        AlarmReceiver.setNotificationInvoker(shown::add);
    }

    @Test
    public void scheduledAlarmFiresItsNotification() {
        NotificationModel model = new NotificationModel();
        model.target = "bfl/home";

        // 60_000L ms is one minute ahead, for alarm id 7; setNotificationAlarm must return true.
        assertTrue(AlarmUtils.setNotificationAlarm(7, model, 60_000L));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ALARM_SERVICE));
        // Fires the earliest pending alarm at once, here the one just set, instead of waiting a
        // minute.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        // The broadcast is delivered through the main looper, which must be drained before the
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shown.size());
        assertEquals("bfl/home", shown.get(0).target);
    }

    @Test
    public void broadcastWithoutDataShowsNothing() {
        // The intent carries no data or extras and is passed straight to onReceive, without going
        // through an alarm.
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());

        assertTrue(shown.isEmpty());
    }
}
