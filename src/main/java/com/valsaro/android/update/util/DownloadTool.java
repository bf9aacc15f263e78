/*
 * Helps the download service keep its running downloads. Each Pair joins an item to its
 * notification id, worker thread and notification, and it is cached in a map keyed by the item's
 * sign. A repeated request for the same sign takes over the existing download's reply channel
 * instead of starting another. The notification id comes from the sign or path, and the
 * notification shows progress out of 100.
 */
package com.valsaro.android.update.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Messenger;

import androidx.core.app.NotificationCompat;

import com.valsaro.android.update.HBDownloadAgent;
import com.valsaro.android.update.HBDownloadingService;

import java.util.List;
import java.util.Map;

/**
 * 下载服务的辅助：下载任务缓存、通知和前台判断
 */
public class DownloadTool {

    /**
     * A download the service runs, cached under its md5 (sign). backup keeps the downloaded length,
     * the total length and the retry count of a paused download.
     */
    public static class Pair {
        public final HBDownloadAgent.DownloadItem item;
        /**
         * The id that the download's notification is posted and updated under.
         */
        public final int nid;
        public final long[] backup = new long[3];
        /**
         * Both fields are mutable and set by the service after construction.
         */
        public HBDownloadingService.DownloadingThread thread;
        public NotificationCompat.Builder currentNotification;

        public Pair(HBDownloadAgent.DownloadItem item, int nid) {
            this.item = item;
            this.nid = nid;
        }

        public void pushToCache(Map<String, Pair> cache) {
            // put replaces any Pair already cached under the same sign.
            cache.put(item.sign, this);
        }

        public void dumpCache(Map<String, Pair> cache) {
            // Removes by sign, so whichever Pair is cached under that sign is dropped, not only
            // this one.
            cache.remove(item.sign);
        }
    }

    /**
     * True when the same file is already downloading; its messages then go to the new client.
     */
    public static boolean isInDownloadList(HBDownloadAgent.DownloadItem item, Map<String, Messenger> clients, Messenger replyTo) {
        if (!clients.containsKey(item.sign)) {
            return false;
        }
        // Replacing the messenger means only the newest client receives the download's messages
        // from now on.
        clients.put(item.sign, replyTo);
        return true;
    }

    public static int buildNotificationID(HBDownloadAgent.DownloadItem item) {
        // The sign is used first and the path second; if both are null the id is 0. abs keeps
        // ordinary hash codes non-negative.
        String key = item.sign != null ? item.sign : item.path;
        return key == null ? 0 : Math.abs(key.hashCode());
    }

    public static NotificationCompat.Builder getNotification(Context context, HBDownloadAgent.DownloadItem item, int percent) {
        // setProgress uses a maximum of 100, so percent is expected to be 0 to 100; setOngoing
        // keeps the user from swiping the notification away.
        return new NotificationCompat.Builder(context, HBDownloadingService.DEFAULT_CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(item.title)
                .setTicker(item.title)
                .setContentText(percent + "%")
                .setProgress(100, percent, false)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis());
    }

    public static boolean isAppOnForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager and a null process list are both treated as not in the
        // foreground.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            // Only a process whose name equals the package name counts, which is the app's default
            // process.
            if (info.processName.equals(context.getPackageName())
                    && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
