/*
 * Schedules wake-up broadcasts to AlarmReceiver through AlarmManager. Each alarm is identified by
 * its request code. Notification alarms put a NotificationModel into a Bundle under
 * "notification_data", and that Bundle goes into the intent extra "data". The delay-based entry
 * points turn a delay into an absolute wall-clock time with TimeUtils.currentTimeMillis(). Every
 * one-shot notification alarm also ends in setNotificationAlarmAt, which records it in
 * AlarmRestartStore so it can be scheduled again later. That step is skipped only when
 * AlarmRestartStore itself replays a stored alarm. The cancel and query methods find an alarm by
 * code alone.
 */
package com.valsaro.minebex.utils.alarmmannager.alarm;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.model2.NotificationModel;
import com.valsaro.minebex.receiver.AlarmReceiver;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.TimeUtils;

public class AlarmUtils {
    /**
     * 单次闹钟
     */
    public static final int TYPE_SINGLE = 1;
    /**
     * 一天内重复
     */
    public static final int TYPE_DAILY = 2;
    /**
     * 一周内重复
     */
    public static final int TYPE_WEEKLY = 3;
    /**
     * 一月重复
     */
    public static final int TYPE_MONTHLY = 4;

    /**
     * 确认支付通知
     */
    public static final int CODE_PAY_NOTICE = 10086;
    /**
     * 下单后提醒
     */
    public static final int CODE_ORDER_REMIND = 10087;
    /**
     * 已领取未使用商品券过期提醒
     */
    public static final int CODE_COUPON_EXPIRE = 10088;
    /**
     * 拼团开始提醒(下单去拼)
     */
    public static final int CODE_GROUP_START = 10089;
    /**
     * 已收藏，开售提醒（秒杀）
     */
    public static final int CODE_SECKILL = 10090;

    /**
     * 自定义通知，具体请看NotificationModel的action
     */
    public static final int CODE_CART = 10091;

    /**
     * 客户自定义 -a
     */
    public static final int CODE_GENERIC_A = 1111111;

    /**
     * 客户自定义 -b
     */
    public static final int CODE_GENERIC_B = 1111112;

    /**
     * 客户自定义 -c
     */
    public static final int CODE_GENERIC_C = 1111113;


    /**
     * 批量，在10000内
     */
    public static final int CODE_BATCH = 1120000;

    /**
     * 秒杀多次通知开始
     */
    public static final int CODE_RANGE_START = 2000;

    /**
     * 秒杀多次通知结束
     */
    public static final int CODE_RANGE_NEXT = 2001;

    /**
     * 商品通知：最小值
     */
    public static final int CODE_RANGE_MIN = 3000000;
    /**
     * 商品通知：最大值
     */
    public static final int CODE_RANGE_MAX = 3999999;

    public static final String PUSH_CLICK_ACTION = "uranus_push_click";

    public static final String PUSH_MODEL_KEY = "uranus_push_model";

    private final static String TAG = "AlarmUtils";

    /**
     * 能否调用精确闹钟接口
     */
    public static boolean supportsExactAlarm() {
        // True from API 19 on, where setExact exists. On older releases plain set is used instead.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * 开启通知闹钟
     *
     * @param code         唯一标识（请尽量用这里定义过的）
     * @param notificationData 通知内容
     * @param notifityTime 通知时间
     */
    public static boolean setBundleAlarm(int code, Bundle notificationData, long notifityTime) {
        // Takes an absolute wall-clock time and uses FLAG_UPDATE_CURRENT. Nothing is written to
        // AlarmRestartStore here.
        return setExactAlarm(code, notificationData, notifityTime, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * 设置意图闹钟
     *
     * @param intent       意图
     * @param delay        时间偏差（单位：毫秒）
     * @param pendingFlags PendingIntent的FLAG
     */
    public static boolean setIntentAlarm(int code, Intent intent, long delay, int pendingFlags) {
        Context context = AppGlobals.getApplication();

        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // Unlike the other schedulers, the caller's own intent is wrapped, so any later cancel
        // must match that intent rather than AlarmReceiver.
        PendingIntent operation = PendingIntent.getBroadcast(
                context, code, intent,
                pendingFlags);
        // The trigger is an offset from now. For example, a delay of 60000 fires one minute after
        // TimeUtils.currentTimeMillis(). The return value is always true.
        alarmManager.set(AlarmManager.RTC_WAKEUP, TimeUtils.currentTimeMillis() + delay, operation);

        return true;
    }

    public static boolean setNotificationAlarm(int code, NotificationModel notificationData, long notifityTime) {
        // The third argument is forwarded as a delay, not an absolute time. For example, 3600000
        // schedules the alarm one hour from now.
        return setNotificationAlarmDelay(code, notificationData, notifityTime, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static boolean setNotificationAlarmDelay(int code, NotificationModel data, long delay, int pendingFlags) {
        return setNotificationAlarmAt(code, data, TimeUtils.currentTimeMillis() + delay, pendingFlags, false);
    }

    public static boolean setNotificationAlarmAt(int code, NotificationModel data, long notifyTime, int pendingFlags, boolean isRestartAlarm) {
        // A flags value of 0 is replaced with FLAG_UPDATE_CURRENT. The substitution happens before
        // saving, so the stored record and the live alarm use the same flags.
        if (pendingFlags == 0) {
            pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        // A replayed alarm is not saved again. Saving it would rerun removeOverlapping and rewrite
        // the list for every stored entry.
        if (!isRestartAlarm) {
            AlarmRestartStore.saveAlarm(code, data, notifyTime, pendingFlags);
        }

        Bundle bundle = new Bundle();
        bundle.putParcelable("notification_data", data);
        return setExactAlarm(code, bundle, notifyTime, pendingFlags);
    }

    public static boolean setExactAlarm(int code, Bundle bundle, long notifityTime, int pendingFlags) {
        Context context = AppGlobals.getApplication();
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("data", bundle);
        // PendingIntent matching ignores extras, so a second call with the same code refers to the
        // same PendingIntent. With FLAG_UPDATE_CURRENT the new Bundle replaces the old one, and
        // AlarmManager replaces the earlier alarm.
        PendingIntent operation = PendingIntent.getBroadcast(
                context, code, intent,
                pendingFlags);
        if (supportsExactAlarm()) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, notifityTime, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, notifityTime, operation);
        }
        return true;
    }

    public static boolean setRepeatingNotificationAlarm(int code, NotificationModel notificationData, long triggerTime, long interValMillis, int pendingFlags) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("notification_data", notificationData);
        return setRepeatingAlarm(code, bundle, triggerTime, interValMillis, pendingFlags);
    }

    public static boolean setRepeatingAlarm(int code, Bundle bundle, long triggerTime, long interValMillis, int pendingFlags) {
        Context context = AppGlobals.getApplication();
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("data", bundle);
        PendingIntent operation = PendingIntent.getBroadcast(
                context, code, intent,
                pendingFlags);
        // triggerTime is added to the current time, so it is a first-fire delay rather than an
        // absolute time.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, TimeUtils.currentTimeMillis() + triggerTime, interValMillis, operation);
        return true;
    }

    /**
     * 取消闹钟
     *
     * @param code 通知code
     */
    public static boolean cancelUnpaidAlarm(int code) {
        Context context = AppGlobals.getApplication();
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);

        // FLAG_NO_CREATE returns null when no PendingIntent with this code and receiver exists. An
        // intent without extras still matches an alarm set with extras. The method always returns
        // true, even when nothing was cancelled.
        PendingIntent operation = PendingIntent.getBroadcast(
                context, code, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE);

        if (operation != null) {
            LogUtils.info(TAG, "cancel unpaid alarm");
            alarmManager.cancel(operation);
        } else {
            LogUtils.info(TAG, "cancel failed no unpaid alarm");
        }
        return true;
    }

    public static boolean hasUnpaidAlarm(int code) {
        Application context = AppGlobals.getApplication();
        PendingIntent operation = PendingIntent.getBroadcast(
                context, code, new Intent(context, AlarmReceiver.class),
                PendingIntent.FLAG_NO_CREATE);
        // Uses the same code-and-receiver lookup as cancelUnpaidAlarm, without creating anything.
        return operation == null ? false : true;
    }

}
