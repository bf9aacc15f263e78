/*
 * Persists the reminder list as one JSON string in a private SharedPreferences file, under a key
 * that includes the user id. Every method parses the whole list, changes it and writes it back
 * with apply, which updates the in-memory values at once, so a following read in the same process
 * sees the change. addEvent purges events whose alert time has passed before appending, and events
 * are identified by iid alone.
 */
package com.valsaro.minebex.utils.remind;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.minebex.utils.remind.model.RemindEvent;
import com.valsaro.minebex.utils.remind.model.RemindEvents;

import java.util.Iterator;

/**
 * 保存提醒事件
 */

final class RemindStorage {
    private static final String PREFS_NAME = "remind_settings";
    private static SharedPreferences prefs;

    private RemindStorage() {

    }

    /**
     * Key for the user signed in now, read on every call so it follows account changes.
     */
    private static String eventsKey() {
        return "remind_infos_" + AccountManager.getUserInfo().mUId;
    }

    private static SharedPreferences getPrefs(Context context) {
        // The first context passed in creates the cached instance that all later calls reuse.
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs;
    }

    static RemindEvents loadEvents(Context context) {
        SharedPreferences prefs = getPrefs(context);
        String json = prefs.getString(eventsKey(), "");
        if (!TextUtils.isEmpty(json)) {
            return GsonUtils.fromJsonSafe(json, RemindEvents.class);
        }
        return new RemindEvents();
    }

    static int addEvent(Context context, RemindEvent event) {
        // mBeginTime is in seconds, hence the factor 1000; a start at or before now returns 2
        // without touching storage.
        if (event.mBeginTime * 1000L <= TimeUtils.getCurrentTimeMillis()) {
            return RemindException.REASON_TIME_EXPIRED;
        }
        purgeExpiredEvents(context);
        // Events without a type are stored as oversea.
        event.mType = TextUtils.isEmpty(event.mType) ? "oversea" : event.mType;
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Read after purgeExpiredEvents, so the purged list is the one appended to.
        String json = prefs.getString(eventsKey(), "");
        RemindEvents remindEvents;
        if (TextUtils.isEmpty(json)) {
            remindEvents = new RemindEvents();
        } else {
            remindEvents = GsonUtils.fromJsonSafe(json, RemindEvents.class);
        }
        for (RemindEvent item : remindEvents.events) {
            if (event.equals(item)) {
                // A duplicate iid also reports 0 and leaves the stored copy unchanged, so the
                // caller still schedules an alarm for it.
                return 0;
            }
        }
        remindEvents.events.add(event);
        json = remindEvents.toJsonString();
        editor.putString(eventsKey(), json);
        editor.apply();
        return 0;
    }

    /**
     * 删除提醒事件
     *
     * @param context Context
     * @param event   RemindEvent
     * @return 0 表示已删除，-1 表示不存在
     */
    static int removeEvent(Context context, RemindEvent event) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        String json = prefs.getString(eventsKey(), "");
        RemindEvents remindEvents;
        if (TextUtils.isEmpty(json)) {
            remindEvents = new RemindEvents();
        } else {
            remindEvents = GsonUtils.fromJsonSafe(json, RemindEvents.class);
        }
        // Stays -1 when no event has a matching iid; every match is removed, and the list is
        // written back either way.
        int result = -1;
        if (remindEvents.events.size() > 0) {
            Iterator<RemindEvent> iterator = remindEvents.events.iterator();
            while (iterator.hasNext()) {
                RemindEvent item = iterator.next();
                if (item != null && item.equals(event)) {
                    iterator.remove();
                    result = 0;
                }
            }
        }
        json = remindEvents.toJsonString();
        editor.putString(eventsKey(), json);
        editor.apply();
        return result;
    }

    /**
     * 清除已过期的提醒事件
     */
    private static void purgeExpiredEvents(Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        String json = prefs.getString(eventsKey(), "");
        RemindEvents remindEvents;
        if (TextUtils.isEmpty(json)) {
            remindEvents = new RemindEvents();
        } else {
            remindEvents = GsonUtils.fromJsonSafe(json, RemindEvents.class);
        }
        if (remindEvents.events.size() > 0) {
            Iterator<RemindEvent> iterator = remindEvents.events.iterator();
            while (iterator.hasNext()) {
                RemindEvent item = iterator.next();
                // An event is dropped once its alert time, begin minus count-down or minus 300
                // seconds by default, has passed, even if the begin time itself is still ahead.
                if (item.mCountDown > 0) {
                    if (TimeUtils.isExpired(item.mBeginTime - item.mCountDown)) {
                        iterator.remove();
                    }
                } else {
                    if (TimeUtils.isExpired(item.mBeginTime - RemindScheduler.DEFAULT_COUNT_DOWN)) {
                        iterator.remove();
                    }
                }
            }
        }
        json = remindEvents.toJsonString();
        editor.putString(eventsKey(), json);
        editor.apply();
    }
}
