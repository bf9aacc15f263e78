/*
 * Lazily created notifier that posts chat notifications, one notification id per jid, while
 * holding a partial wake lock. Per-jid counts and ids come from IMNotificationHelper, which also
 * handles resetCounter and clearNotification. showNotification holds the wake lock around
 * buildNotification. buildNotification raises the jid's count, asks the helper for the
 * notification id, and builds a PendingIntent with that id. It then draws a custom-layout
 * notification with the contact photo or the app icon.
 */
package com.valsaro.minebex.im;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.PowerManager;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.CommonUtils;
import com.valsaro.minebex.utils.NotificationHelper;
import com.valsaro.minebex.utils.TimeUtils;
import com.valsaro.im.xmppsdk.util.IMNotificationHelper;

import java.util.Map;

/**
 * 展示控制器，负责管理通知栏
 */
public class MsgNotifier {

    private static volatile MsgNotifier instance;
    /**
     * 当前WakeLock
     */
    protected PowerManager.WakeLock wakeLock;

    private IMNotificationHelper notificationHelper;

    private Map<String, Integer> notificationIds;
    private Map<String, Integer> notificationCounts;
    private static final int MAX_NOTIFY_LENGTH = 50;

    public MsgNotifier() {
    }

    /**
     * The lock is on MsgServiceManager.class; init runs inside it before the instance is returned.
     */
    public static MsgNotifier getInstance() {
        if (instance == null) {
            synchronized (MsgServiceManager.class) {
                if (instance == null) {
                    MsgNotifier notifier = new MsgNotifier();
                    notifier.init(AppGlobals.getApplication());
                    instance = notifier;
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        // A partial wake lock tagged with the package name; showNotification takes it and always
        // gives it back.
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getPackageName());

        notificationHelper = IMNotificationHelper.getInstance(context);
        // The count and id maps are taken from the helper.
        notificationCounts = notificationHelper.getNotificationCountMap();
        notificationIds = notificationHelper.getNotificationIdMap();
    }

    public void resetCounter(String userJid) {
        // Guarded because the helper is set only in init.
        if (notificationHelper != null) {
            notificationHelper.resetNotificationCounter(userJid);
        }
    }

    public void clearNotification(String userJid) {
        if (notificationHelper != null) {
            notificationHelper.clearNotification(userJid);
        }
    }

    public void showNotification(String fromJid, String name, String msg, Bitmap notificationPhoto, Intent intent) {
        try {
            // The lock is released in finally, even when building throws. An empty name skips
            // building, so nothing is shown.
            wakeLock.acquire();
            if (!TextUtils.isEmpty(name)) {
                buildNotification(fromJid, name, msg, notificationPhoto, intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            wakeLock.release();
        }
    }

    private void buildNotification(String jid, String nickName, String message, Bitmap notificationPhoto, Intent intent) {
        // A jid with no entry starts at 0, so its first message stores 1.
        int currentCounter = 0;
        if (notificationCounts.containsKey(jid)) {
            currentCounter = notificationCounts.get(jid);
        }

        currentCounter++;
        notificationCounts.put(jid, currentCounter);

        // The cut point is the first newline, or 0 when there is none, and is set to 50 when the
        // newline comes after 50 or the message is longer than 50. For example, an 80-character
        // line with no newline gives 50.
        int startPos = message.indexOf('\n');
        if (startPos < 0) {
            startPos = 0;
        }
        if (startPos > MAX_NOTIFY_LENGTH || message.length() > MAX_NOTIFY_LENGTH) {
            startPos = MAX_NOTIFY_LENGTH;
        }

        if (startPos > 0) {
            String truncatedMessage = message.substring(0, startPos) + " [...]";
            message = truncatedMessage;
        }

        // The id comes from the helper per jid; it is also the request code of the PendingIntent.
        int notificationId = notificationHelper.addNewNotification(jid);

        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Using the notification id as request code gives each id its own PendingIntent;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same id.
        PendingIntent pending = PendingIntent.getActivity(AppGlobals.getApplication(), notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (notificationPhoto == null) {
            // With no photo, the app icon bitmap is used as the large image.
            notificationPhoto = BitmapFactory.decodeResource(AppGlobals.getApplication().getResources(), CommonUtils.getIconResId());
        }

        // This local NotificationHelper hides the field of the same name, so it refers to the
        // utility class, not to IMNotificationHelper.
        NotificationHelper notificationHelper = new NotificationHelper(AppGlobals.getApplication(), notificationId);
        notificationHelper.notifyPendingCustomLayoutWithImage(
                pending,
                nickName,
                message,
                CommonUtils.getIconResId(),
                notificationPhoto,
                TimeUtils.getNotificationTimestamp()
        );
    }
}
