/*
 * Keeps one pending notification alarm pointed at the earliest stored reminder, with ties broken
 * by the class-id priority in RemindEvent.levelBiggerThan. Every entry point reads the current
 * list from RemindStorage, so callers must update storage first. scheduleAlarm turns an event into
 * an alert time in seconds, and setAlarm cancels and re-arms the alarm with a millisecond delay.
 */
package com.valsaro.minebex.utils.remind;

import android.content.Context;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.model2.NotificationModel;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.minebex.utils.alarmmannager.alarm.AlarmUtils;
import com.valsaro.minebex.utils.remind.model.RemindEvent;
import com.valsaro.minebex.utils.remind.model.RemindEvents;

final class RemindAlarmHelper {

    private RemindAlarmHelper() {

    }

    /**
     * 如果比当前最早的还要早，那么有必要设置 alarm
     *
     * @param context context
     * @param item    待处理的 event
     */
    static void scheduleIfEarliest(Context context, RemindEvent item) {
        // Called after the event was stored, so the list already holds item; comparing item with
        // itself never returns early, since neither an earlier time nor a higher level holds.
        RemindEvents events = RemindStorage.loadEvents(context);
        if (events != null && events.events.size() > 0) {
            for (RemindEvent event : events.events) {
                if (event.mBeginTime < item.mBeginTime) {
                    return; //比已有的要晚，没必要设置
                }
                // 如果比当前最早的时间段相同，那么比较优先级
                if (event.mBeginTime == item.mBeginTime && event.levelBiggerThan(item)) {
                    return;
                }
            }
        }
        scheduleAlarm(item);
    }

    /**
     * 如果不存在同类且不晚于它的事件，取消对应的 alarm，然后重新设置最早的提醒
     *
     * @param context context
     * @param item    被处理的 item
     */
    static void cancelAlarmIfUnused(Context context, RemindEvent item) {
        // Runs after item was removed from storage. The alarm is cancelled only if no remaining
        // event with the same cid, or the same type when item has no cid, starts at or before
        // item; removing a 1000s event while a same-cid event starts at 900s keeps it.
        RemindEvents events = RemindStorage.loadEvents(context);
        if (events != null && events.events.size() > 0) {
            boolean equal = true; //default all equal
            for (RemindEvent event : events.events) {
                boolean cidEqual;
                if (!TextUtils.isEmpty(item.mClassId)) {
                    cidEqual = TextUtils.equals(item.mClassId, event.mClassId);
                    if (cidEqual && event.mBeginTime <= item.mBeginTime) {
                        equal = false;
                    }
                } else if (TextUtils.equals(item.mType, event.mType) && event.mBeginTime <= item.mBeginTime) {
                    equal = false;
                }
            }
            if (equal) {
                cancelAlarm(item.mClassId);
            }
        } else {
            cancelAlarm(item.mClassId);
        }
        // 重新设置当前最早的提醒
        scheduleNextEvent(AppGlobals.getApplication());
    }

    /**
     * 找出最早（同时间取优先级高）的事件并设置 alarm
     *
     * @param context Context
     */
    static void scheduleNextEvent(Context context) {
        RemindEvents events = RemindStorage.loadEvents(context);
        // Sentinel with Long.MAX_VALUE and no class id; levelBiggerThan is false for an empty
        // class id, so the first real event always replaces it.
        RemindEvent remindEvent = new RemindEvent();
        remindEvent.mBeginTime = Long.MAX_VALUE;
        if (events != null && events.events.size() > 0) {
            boolean valid = false;
            for (RemindEvent event : events.events) {
                if (event.mBeginTime <= remindEvent.mBeginTime) {
                    // On a tie the later event in the list wins unless the current pick has a
                    // strictly higher level, so a sec_kill event stays ahead of a limit_tuan event
                    // at the same time.
                    if (event.mBeginTime == remindEvent.mBeginTime && remindEvent.levelBiggerThan(event)) {
                        continue;
                    }
                    remindEvent = event;
                    valid = true;
                }

            }
            // 找到了事件才设置
            if (valid) {
                scheduleAlarm(remindEvent);
            }
        }
    }

    private static void scheduleAlarm(RemindEvent item) {
        if (item == null) {
            return;
        }
        // Alert time in seconds: begin minus the count-down, or minus 300 when none is set; begin
        // 10000 with count-down 0 gives 9700.
        long counter = item.mCountDown > 0 ? item.mBeginTime - item.mCountDown : item.mBeginTime - RemindScheduler.DEFAULT_COUNT_DOWN;
        setAlarm(counter, item);
    }

    private static final long MILLIS_PER_SECOND = 1000L;

    private static void setAlarm(long alertTimeInSecond, RemindEvent item) {
        NotificationModel model = new NotificationModel();
        model.title = item.mNotifyTitle;
        model.desc = item.mNotifyContent;
        model.mNotifyText = item.mFloatText;
        model.type = 15;
        model.type = toNotificationType(item.mType);
        model.data = String.valueOf(item.mIId);
        model.target = item.mTarget;

        int requestCode = RemindScheduler.getAlarmRequestCode(item.mClassId);
        AlarmUtils.cancelUnpaidAlarm(requestCode);
        // The delay is alert seconds times 1000 minus now in milliseconds; since all reminders
        // share the request code, the cancel just before clears any alarm set for another
        // reminder.
        AlarmUtils.setNotificationAlarm(requestCode, model, alertTimeInSecond * MILLIS_PER_SECOND - TimeUtils.getCurrentTimeMillis());
    }

    private static void cancelAlarm(String cid) {
        AlarmUtils.cancelUnpaidAlarm(RemindScheduler.getAlarmRequestCode(cid));
    }

    private static int toNotificationType(String remindType) {
        if (TextUtils.equals(RemindEvent.TYPE_TUAN, remindType)) {
            return 13;
        } else if (TextUtils.equals(RemindEvent.TYPE_TUANLIMIT, remindType)) {
            return 15;
        } else if (TextUtils.equals(RemindEvent.TYPE_HYBRID, remindType)) {
            return 15;
        } else if (TextUtils.equals(RemindEvent.TYPE_MARTSHOW, remindType)) {
            return 15;
        } else {
            return 12;
        }
    }

}
