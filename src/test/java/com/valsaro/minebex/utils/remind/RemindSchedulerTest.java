/*
 * Checks reminder alarms under Robolectric by reading scheduled alarms back from the shadow
 * AlarmManager and unpacking each one's PendingIntent into the NotificationModel it carries. The
 * first two tests call AlarmUtils and AlarmRestartStore directly and compare the armed alarm with
 * the kept restart record. The third starts the local backend, logs in and goes through
 * RemindScheduler. Its callbacks arrive on the main looper, so Result.await keeps idling that
 * looper until onComplete. The stored session must be written back before each server call.
 */
package com.valsaro.minebex.utils.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.model2.NotificationModel;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.receiver.AlarmReceiver;
import com.valsaro.minebex.utils.PreferenceUtils;
import com.valsaro.minebex.utils.alarmmannager.alarm.AlarmRestartStore;
import com.valsaro.minebex.utils.alarmmannager.alarm.AlarmUtils;
import com.valsaro.minebex.utils.alarmmannager.model.RestartAlarmList;
import com.valsaro.minebex.utils.alarmmannager.model.RestartAlarmModel;
import com.valsaro.minebex.utils.remind.model.RemindEvent;
import com.valsaro.minebex.utils.remind.model.RemindResponseModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import backend.LocalBackend;

/**
 * AlarmUtils arms a wake-up broadcast to AlarmReceiver carrying the notification and remembers it
 * for a restart; RemindScheduler registers a reminder with the server, then keeps one alarm on the
 * earliest stored reminder (its begin time less the count-down).
 */
@RunWith(RobolectricTestRunner.class)
public class RemindSchedulerTest {

    private Application app;
    /**
     * Shadow of the application's AlarmManager, built anew in each setUp; peekNextScheduledAlarm
     * gives the earliest pending alarm, or null when none is left.
     */
    private ShadowAlarmManager alarms;
    /**
     * Login token from the third test, kept so signIn can write it back before every server call.
     */
    private String session;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Code that reaches the application through AppGlobals gets the Robolectric application
        // for this test.
        AppGlobals.application = app;
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Reads the intent saved inside the alarm's PendingIntent and fails unless it targets
     * AlarmReceiver. It returns the parcelable under "notification_data" in the "data" bundle
     * extra, so a missing bundle ends in a NullPointerException, not a failed assert.
     */
    private static NotificationModel notification(ScheduledAlarm alarm) {
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), intent.getComponent().getClassName());
        return intent.getBundleExtra("data").getParcelable("notification_data");
    }

    @Test
    public void aNotificationAlarmFiresAfterItsDelayAndIsKeptForARestart() {
        NotificationModel model = new NotificationModel();
        model.title = "待支付订单";
        model.desc = "订单即将关闭";
        long before = System.currentTimeMillis();
        assertTrue(AlarmUtils.setNotificationAlarm(AlarmUtils.CODE_PAY_NOTICE, model, 60000L));
        long after = System.currentTimeMillis();

        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The call's own clock reading falls between the two timestamps, so the trigger must too:
        // with before 1000 and after 1005, it must lie in 61000 to 61005.
        assertTrue(alarm.triggerAtTime >= before + 60000L && alarm.triggerAtTime <= after + 60000L);
        assertEquals("待支付订单", notification(alarm).title);
        assertTrue(AlarmUtils.hasUnpaidAlarm(AlarmUtils.CODE_PAY_NOTICE));
        RestartAlarmModel kept = null;
        // Scans the whole stored list and keeps the last entry with the code; if none matches,
        // kept stays null and the next assert throws.
        for (RestartAlarmModel m : AlarmRestartStore.loadList().models) {
            if (m.mRequestCode == AlarmUtils.CODE_PAY_NOTICE) {
                kept = m;
            }
        }
        // The restart record stores the same absolute trigger time as the armed alarm, not the
        // 60000 ms delay.
        assertEquals(alarm.triggerAtTime, kept.mAlarmTime);
        assertEquals("订单即将关闭", kept.mNotifacation.desc);

        AlarmUtils.cancelUnpaidAlarm(AlarmUtils.CODE_PAY_NOTICE);
        // After the cancel, no alarm is pending at all.
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void aRestartKeepsAFutureAlarmWhoseCodeAlsoHasAnExpiredOne() {
        NotificationModel model = new NotificationModel();
        model.title = "待支付订单";
        RestartAlarmModel expired = new RestartAlarmModel();
        expired.mRequestCode = AlarmUtils.CODE_PAY_NOTICE;
        expired.mNotifacation = model;
        // One hour in the past, so this record can no longer fire.
        expired.mAlarmTime = System.currentTimeMillis() - 3600000L;
        RestartAlarmList stored = new RestartAlarmList();
        stored.models.add(expired);
        AlarmRestartStore.saveList(stored);
        // The stored list now holds two records for the same code: the expired one and one an hour
        // ahead.
        assertTrue(AlarmUtils.setNotificationAlarm(AlarmUtils.CODE_PAY_NOTICE, model, 3600000L));

        // as after a reboot: the future alarm is armed again and stays kept for the next restart
        AlarmRestartStore.restartAlarms();
        long now = System.currentTimeMillis();
        boolean kept = false;
        for (RestartAlarmModel m : AlarmRestartStore.loadList().models) {
            // ORs over every record, so the test passes whether the expired one is dropped or
            // kept, as long as one future record with the code remains.
            kept |= m.mRequestCode == AlarmUtils.CODE_PAY_NOTICE && m.mAlarmTime > now;
        }
        assertTrue(kept);
        AlarmRestartStore.removeByRequestCode(AlarmUtils.CODE_PAY_NOTICE);
    }

    @Test
    public void aReminderIsRegisteredAndTheEarliestOneArmsTheAlarm() throws Exception {
        // as the app's start (ProcessTasks) does
        NetClient.init(app);
        LocalBackend.start();
        LocalBackend.pointApp(app);
        session = LocalBackend.get().login("13800000001");

        // Begin times go to the scheduler in seconds, while alarm times are in milliseconds, hence
        // the later multiplication by 1000.
        long now = System.currentTimeMillis() / 1000;
        Result first = add(91001, now + 3600, 600);
        assertTrue(first.ok);
        assertTrue(RemindScheduler.hasRemind("sec_kill", 91001));
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm is due at begin less count-down: now+3600-600 = now+3000 s. The check allows 2
        // s of slack for time spent in the call.
        assertEquals((now + 3600 - 600) * 1000, alarm.triggerAtTime, 2000);
        // The notification's data field carries the item id as text.
        assertEquals("91001", notification(alarm).data);

        // a later reminder leaves the alarm on the earlier one
        assertTrue(add(91002, now + 7200, 0).ok);
        assertEquals("91001", notification(alarms.peekNextScheduledAlarm()).data);

        // the server refuses a second registration of the same item (the caller reads the
        // answer); the stored reminders and the alarm stay as they were
        Result again = add(91001, now + 3600, 600);
        assertFalse(again.answer.success);
        // Only 91001 and 91002 are stored; the refused registration added nothing.
        assertEquals(2, RemindStorage.loadEvents(app).events.size());
        // However many reminders are stored, the alarm manager holds just one alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals("91001", notification(alarms.peekNextScheduledAlarm()).data);

        // deleting the earliest moves the alarm to the next one (default count-down: five minutes)
        RemindEvent gone = new RemindEvent();
        // Only the id and the class id are set, which the scheduler and server use here to pick
        // the reminder to delete.
        gone.mIId = 91001;
        gone.mClassId = "sec_kill";
        Result deleted = new Result();
        signIn();
        // The deletion also talks to the server, so the session is written back first and the call
        // is awaited.
        RemindScheduler.deleteRemind(gone, deleted);
        deleted.await();
        assertTrue(deleted.ok);
        assertFalse(RemindScheduler.hasRemind("sec_kill", 91001));
        alarm = alarms.peekNextScheduledAlarm();
        assertEquals("91002", notification(alarm).data);
        // 91002 was added with a count-down of 0, yet it is scheduled 300 s early: now+7200-300 =
        // now+6900 s.
        assertEquals((now + 7200 - 300) * 1000, alarm.triggerAtTime, 2000);
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    /**
     * The session as the app finds it stored in plain text (the host has no native cipher, and the
     * app moves a plain value to its cipher on reading it, so it is written before each call).
     */
    private void signIn() {
        // Removing the "fix:" entry first means the next read finds only the plain value, which
        // then becomes the session in use.
        PreferenceUtils.getPrefs(app).edit()
                .remove("fix:minebex_pref_session").putString("minebex_pref_session", session).commit();
    }

    /**
     * Registers a sec_kill reminder for the item with a deep link built from its id, signing in
     * first. It blocks until the server answers; begin is in seconds.
     */
    private Result add(int iid, long begin, long countDown) throws Exception {
        Result result = new Result();
        signIn();
        RemindScheduler.addRemindByParams("sec_kill", iid, "开抢提醒", "商品" + iid + "即将开抢", begin,
                null, "", countDown, "minebex://bfl/product/detail?iid=" + iid, result);
        result.await();
        return result;
    }

    /**
     * Collects a callback's outcome on the main thread for the test to read after await.
     */
    static class Result implements RemindCallback<RemindResponseModel> {
        boolean ok;
        boolean done;
        RemindResponseModel answer;

        @Override
        public void onSuccess(RemindResponseModel result) {
            answer = result;
            // ok mirrors the answer's own flag, so a refused registration arrives here with ok
            // false and answer set; after onError, answer stays null.
            ok = result.success;
        }

        @Override
        public void onError(Throwable e) {
            ok = false;
        }

        @Override
        public void onComplete() {
            done = true;
        }

        /**
         * Polls for up to 10 s. Each round idles the main looper so posted callbacks run, then
         * sleeps so the network thread can move on.
         */
        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Only onComplete ends the wait, so an onError that is not followed by onComplete
            // fails the test here.
            assertTrue("no answer from the server", done);
        }
    }
}
