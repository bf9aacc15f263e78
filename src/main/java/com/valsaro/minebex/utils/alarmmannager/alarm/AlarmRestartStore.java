/*
 * Keeps a JSON list of scheduled notification alarms in SharedPreferences, so they can be
 * scheduled again with AlarmUtils after they would otherwise be lost. The list is written through
 * saveAlarm, which AlarmUtils.setNotificationAlarmAt calls. restartAlarms replays the still-future
 * entries. The private file "alarm_restart" is shared by all methods, and the same name is its
 * only key. Every change reads the list, edits it and writes it back with commit, which blocks
 * until the write finishes.
 */
package com.valsaro.minebex.utils.alarmmannager.alarm;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.model2.NotificationModel;
import com.valsaro.minebex.utils.GsonUtils;
import com.valsaro.minebex.utils.alarmmannager.model.RestartAlarmList;
import com.valsaro.minebex.utils.alarmmannager.model.RestartAlarmModel;
import com.valsaro.minebex.utils.TimeUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class AlarmRestartStore {
    private static final String PREFS_NAME = "alarm_restart";

    private static SharedPreferences prefs;

    public static void restartAlarms() {
        RestartAlarmList list = loadList();
        // Entries are re-armed with isRestartAlarm true, so this loop does not rewrite them.
        // Expired entries are pruned through removeOverlapping, which reloads the list from
        // preferences and so leaves the copy being iterated unchanged.
        if (list.models == null || list.models.size() <= 0) return;

        for (RestartAlarmModel model : list.models) {
            // isExpired is given seconds, hence the division of the millisecond alarm time.
            if (!TimeUtils.isExpired(model.mAlarmTime / 1000)) {
                AlarmUtils.setNotificationAlarmAt(model.mRequestCode, model.mNotifacation, model.mAlarmTime, model.mFlag, true);
            } else {
                removeOverlapping(model);
            }
        }
    }

    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            // The preferences handle is created lazily and cached for later calls.
            prefs = AppGlobals.getApplication().getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);

        }
        return prefs;
    }

    public static RestartAlarmList loadList() {
        String json = getPrefs().getString(PREFS_NAME, "");
        if (TextUtils.isEmpty(json)) {
            // A missing or empty value yields a new RestartAlarmList rather than parsing.
            return new RestartAlarmList();
        }
        return GsonUtils.fromJsonSafe(json, RestartAlarmList.class);
    }

    public static void saveAlarm(int requestCode, NotificationModel notification, long time, int pendingFlags) {
        RestartAlarmModel restartAlarmModel = new RestartAlarmModel();
        restartAlarmModel.mRequestCode = requestCode;
        restartAlarmModel.mNotifacation = notification;
        restartAlarmModel.mFlag = pendingFlags;
        restartAlarmModel.mAlarmTime = time;

        // Clears same-code entries near this time before adding it. That step writes the list,
        // which is then loaded fresh below.
        removeOverlapping(restartAlarmModel);

        SharedPreferences.Editor editor = getPrefs().edit();
        RestartAlarmList restartAlarmList = loadList();
        restartAlarmList.models.add(restartAlarmModel);
        // Sorts by descending alarm time, so the latest alarm is stored first.
        Collections.sort(restartAlarmList.models, new Comparator<RestartAlarmModel>() {
            public int compare(RestartAlarmModel model1, RestartAlarmModel model2) {
                if (model1.mAlarmTime > model2.mAlarmTime) {
                    return -1;
                } else if (model1.mAlarmTime == model2.mAlarmTime) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
        editor.putString(PREFS_NAME, restartAlarmList.toJsonString());
        editor.commit();
    }

    public static void saveList(RestartAlarmList list) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(PREFS_NAME, list.toJsonString());
        editor.commit();
    }

    /**
     * 移除重复或已过期
     */
    public static void removeOverlapping(RestartAlarmModel model) {
        RestartAlarmList list = loadList();
        if (list.models != null && list.models.size() > 0) {
            Iterator<RestartAlarmModel> iterator = list.models.iterator();
            while (iterator.hasNext()) {
                RestartAlarmModel model2 = iterator.next();
                // Absolute difference between the two alarm times.
                long interval = (model2.mAlarmTime - model.mAlarmTime) >= 0 ? model2.mAlarmTime - model.mAlarmTime : model.mAlarmTime - model2.mAlarmTime;
                // Removes an entry with the same code when it is within 5 minutes (300000 ms) of
                // the given time. Entries with that code whose own time has already passed are
                // removed as well. For example, with 10086 stored at T, T plus 4 minutes replaces it,
                // but T plus 10 minutes keeps both.
                if (model.mRequestCode == model2.mRequestCode && ((interval < 1000 * 60 * 5) || TimeUtils.isExpired(model2.mAlarmTime / 1000))) {
                    iterator.remove();
                }
            }
        }
        // The list is written back even when nothing was removed.
        saveList(list);
    }

    /**
     * Drops every stored entry with this code, whatever its time.
     */
    public static void removeByRequestCode(int code) {
        RestartAlarmList list = loadList();
        if (list.models != null && list.models.size() > 0) {
            Iterator<RestartAlarmModel> iterator = list.models.iterator();
            while (iterator.hasNext()) {
                RestartAlarmModel model = iterator.next();
                if (code == model.mRequestCode) {
                    iterator.remove();
                }
            }
        }
        saveList(list);
    }
}
