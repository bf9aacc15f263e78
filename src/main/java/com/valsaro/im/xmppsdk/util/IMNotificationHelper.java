/*
 * Which notification belongs to which chat: each chat (jid) gets its own notification id and a
 * count of messages shown; clearing cancels the chat's notification.
 */
package com.valsaro.im.xmppsdk.util;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide singleton holding the application context; notification ids are handed out in order
 * of each chat's first use.
 */
public class IMNotificationHelper {

    private static final int FIRST_ID = 1000;
    private static IMNotificationHelper instance;

    private final Context context;
    /**
     * Maps jid to notification id; an entry is never removed, so a chat keeps the same id after
     * its notification is cleared.
     */
    private final Map<String, Integer> notificationIds = new ConcurrentHashMap<>();
    /**
     * Maps jid to the count of messages shown; this class only removes entries, and callers update
     * counts through getNotificationCountMap.
     */
    private final Map<String, Integer> notificationCounts = new ConcurrentHashMap<>();

    private IMNotificationHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized IMNotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new IMNotificationHelper(context);
        }
        return instance;
    }

    public Map<String, Integer> getNotificationCountMap() {
        return notificationCounts;
    }

    public Map<String, Integer> getNotificationIdMap() {
        return notificationIds;
    }

    public synchronized int addNewNotification(String jid) {
        Integer id = notificationIds.get(jid);
        if (id == null) {
            // New ids follow the map size: the first jid gets 1000, the second 1001. Because
            // entries are never removed, ids do not repeat, and synchronized stops two new jids
            // from reading the same size.
            id = FIRST_ID + notificationIds.size();
            notificationIds.put(jid, id);
        }
        return id;
    }

    public void resetNotificationCounter(String jid) {
        notificationCounts.remove(jid);
    }

    /**
     * Drops the count and cancels the chat's notification by its id; a jid that never got an id
     * only loses its count.
     */
    public void clearNotification(String jid) {
        resetNotificationCounter(jid);
        Integer id = notificationIds.get(jid);
        if (id != null) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.cancel(id);
            }
        }
    }
}
