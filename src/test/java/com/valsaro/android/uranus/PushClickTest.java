package com.valsaro.android.uranus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;
import com.minebex.common.analyse.Analyser;
import com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory;
import com.valsaro.android.uranus.gt.PushIntentService;
import com.valsaro.beifanli.base.push.PushManager;
import com.valsaro.beifanli.base.push.PushNotifier;
import com.valsaro.beifanli.base.push.PushProcessHolder;
import com.valsaro.beifanli.base.push.PushReceiver;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.receiver.AlarmReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.nio.charset.StandardCharsets;

import backend.LocalBackend;

/**
 * A Getui message goes through the app's push handling (PushManager's channel callback,
 * PushReceiver), is shown as a notification when its alarm fires, also when its image fails to load
 * (the backend replacement answers 404), and tapping it launches the app with its target page as the
 * start process wires it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushClickTest {

    @Test
    public void aPushedMessageBecomesANotificationWhoseTapOpensItsTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppGlobals.application = app;
        // as the app's start (ProcessTasks) wires push
        AlarmReceiver.sInvokerRegistered = false; // only the first invoker set is kept: an earlier class may have set its own
        AlarmReceiver.setNotificationInvoker(PushNotifier::showNotification);
        PushProcessHolder.setPushProcess(new PushReceiver());
        PushManager.initPushChannels(app);
        Analyser.getInstance().init(app, new CompatAnalyseFactory()); // the image loader tracks a failed load through it

        String payload = "{\"type\":1,\"title\":\"限时秒杀\",\"desc\":\"今晚八点开抢\","
                + "\"img\":\"" + LocalBackend.start() + "/missing/push.png\","
                + "\"target\":\"https://m.shop.example/seckill.html\",\"push_id\":42}";
        new PushIntentService().onReceiveMessageData(app,
                new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));

        // the message is handled on the push thread and scheduled as an alarm
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = null;
        for (long end = System.currentTimeMillis() + 5000; alarm == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            alarm = shadowOf(alarms).peekNextScheduledAlarm();
        }
        assertNotNull(alarm);
        alarm.operation.send();

        // the image is fetched first; its load fails, and the notification is posted without it
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (long end = System.currentTimeMillis() + 15000; shadowOf(nm).getAllNotifications().isEmpty() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification shown = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("限时秒杀", shadowOf(shown).getContentTitle().toString());

        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                tap.getComponent());
        assertTrue(PushReceiver.isPushIntent(tap));
        assertEquals("webview", tap.getStringExtra("aactivity"));
        assertEquals("https://m.shop.example/seckill.html", tap.getStringExtra("url"));
    }
}
