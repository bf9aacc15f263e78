/*
 * Runs app-update downloads in a bound service. Clients send a request through the Messenger
 * returned by onBind. The incoming handler checks for duplicates and connectivity, then
 * startDownload launches one DownloadingThread per item. Two static synchronized maps keyed by the
 * item's sign tie the parts together: sClients holds the Messenger that gets status, progress and
 * completion replies, and sPairCache holds each download's Pair with its notification builder,
 * thread and resume backup. Each thread streams the file with HTTP Range resumption and checks the
 * MD5 of the first 4096 bytes and of the whole file; on a mismatch or repeated IO failure it falls
 * back from patch to full package to the source URL, and on success it may apply a binary patch
 * before replying and, for visible downloads, prompting installation.
 */
package com.valsaro.android.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.valsaro.android.update.exception.WrongMd5Exception;
import com.valsaro.android.update.util.DeltaUtils;
import com.valsaro.android.update.util.DeviceConfig;
import com.valsaro.android.update.util.DownloadFileProvider;
import com.valsaro.android.update.util.DownloadTool;
import com.valsaro.android.update.util.UpdateUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HBDownloadingService extends Service {
    private static final String TAG = HBDownloadingService.class.getSimpleName();

    /**
     * Codes sent to clients: MSG_START acknowledges an accepted request, MSG_STATUS reports a
     * duplicate or offline request, MSG_COMPLETE carries success or failure in arg1, and
     * MSG_PROGRESS carries a percent in arg1 and the notification id in arg2.
     */
    public static final int MSG_START = 1;
    public static final int MSG_STATUS = 2;
    public static final int MSG_COMPLETE = 3;
    public static final int MSG_PROGRESS = 4;

    /**
     * The only request code the handler accepts from clients; it shares its value with
     * MSG_PROGRESS, so the direction of the message (client to service or service to client) tells
     * the two apart.
     */
    public static final int MSG_DOWNLOAD = 4;

    // start status
    public static final int DOWNLOAD_NORMAL = 0;// 0: 正常下载
    /**
     * Sent in arg2 of MSG_START so the client knows whether the accepted download is silent (1) or
     * normal (0).
     */
    public static final int DOWNLOAD_IS_SILENT = 1;// 1: 静默下载
    // complete status
    public static final int DOWNLOAD_COMPLETE_FAIL = 0;// 0: 下载失败
    /**
     * Values for arg1 of MSG_COMPLETE; failure replies carry 0 in arg2, success replies carry the
     * notification id.
     */
    public static final int DOWNLOAD_COMPLETE_SUCCESS = 1;// 1: 下载成功
    /**
     * Sent in arg1 of MSG_STATUS when a visible request arrives for an item that is already
     * downloading.
     */
    public static final int DOWNLOAD_IS_DOWNLOADING = 2;// 2: 相同任务正在下载
    /**
     * Sent in arg1 of MSG_STATUS when the device is offline; the request is then dropped, not
     * queued.
     */
    private static final int DOWNLOAD_NO_NETWORK = 4;// 4: 没有网络

    /**
     * Bundle key under which onEnd passes the final file path to the client.
     */
    private static final String BUNDLE_KEY_FILE_NAME = "filename";

    /**
     * Channel id set on every notification this service builds; the channel itself is created in
     * onCreate on Android O and later.
     */
    public static final String DEFAULT_CHANNEL_ID = "default";

    /**
     * Milliseconds repeatConnect sleeps before retrying after an IOException.
     */
    private static final long WAIT_FOR_REPEAT = 8000;
    /**
     * Retries per thread: repeatCount goes to 1, 2 and 3 with a retry each time, and the fourth
     * IOException triggers the fallback instead.
     */
    private static final int MAX_REPEAT_COUNT = 3;
    /**
     * Length of the head block whose MD5 is checked early, and also the read buffer size; a
     * partial file shorter than this is deleted rather than resumed.
     */
    private static final int DATA_CHECK_SIZE = 4096;

    /**
     * Progress bar maximum, so percent values map directly onto the bar.
     */
    private static final int DOWNLOAD_PROGRESS_COMPLETE = 100;
    /**
     * Result of patchApk that marks a failed patch and sends the thread to the full-package
     * download.
     */
    private static final int PATCH_FAIL = -1;

    private static final long INTERNAL_CACHE_SIZE = 30 * 1024 * 1024;// 内置存储缓存空间
    private static final long EXTERNAL_CACHE_SIZE = 100 * 1024 * 1024;// 外置存储缓存空间
    /**
     * Computed in int arithmetic before widening; 259,200,000 ms still fits within the int range.
     */
    private static final long OVERDUE_TIME = 3 * 24 * 60 * 60 * 1000;// 3天

    /**
     * Sign to client reply Messenger, written by the main-thread handler and read and cleared by
     * download threads, hence the synchronized wrapper; clearCache removes the entry when a
     * download ends.
     */
    private static final Map<String, Messenger> sClients = Collections.synchronizedMap(new HashMap<String, Messenger>());
    /**
     * Sign to Pair, holding the item, notification id, current notification builder, running
     * thread and a backup array of downloaded length, total length and retry count used for
     * resuming.
     */
    private static final Map<String, DownloadTool.Pair> sPairCache = Collections.synchronizedMap(new HashMap<String, DownloadTool.Pair>());
    /**
     * Static so download threads, which hold the service only weakly, can post and cancel
     * notifications; assigned in onCreate.
     */
    private static NotificationManager sNotificationManager;
    private static NotificationChannel sDefaultChannel;
    /**
     * Binder handed to clients in onBind; its handler holds the service only through a weak
     * reference.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(this));

    /**
     * 接收客户端的消息
     */
    static class IncomingHandler extends Handler {

        /**
         * Weak so a queued message does not keep a destroyed service alive; handleMessage drops
         * messages once it has been cleared.
         */
        private final WeakReference<HBDownloadingService> service;

        IncomingHandler(HBDownloadingService service) {
            this.service = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            HBDownloadingService service = this.service.get();
            if (service == null) {
                return;
            }
            Context context = service.getApplicationContext();
            Log.d(TAG, "IncomingHandler("
                    + "msg.what:" + msg.what
                    + " msg.arg1:" + msg.arg1
                    + " msg.arg2:" + msg.arg2
                    + " msg.replyTo:" + msg.replyTo);
            switch (msg.what) {
                case MSG_DOWNLOAD:
                    Bundle data = msg.getData();
                    // The request bundle is decoded into an item whose sign is the key in both
                    // static maps.
                    HBDownloadAgent.DownloadItem item = HBDownloadAgent.DownloadItem.fromBundle(data);
                    // Duplicate handling: a silent repeat is ignored, a visible request for a
                    // running silent download turns it visible, and any other repeat gets a toast
                    // plus MSG_STATUS with DOWNLOAD_IS_DOWNLOADING.
                    if (DownloadTool.isInDownloadList(item, sClients, msg.replyTo)) {
                        if (item.isSilent) {// 自动更新下载时,已经在下载不用作其他操作
                            return;
                        }
                        DownloadTool.Pair pair = sPairCache.get(item.sign);
                        // Setting isSilent to false on the cached item makes notifyNotification
                        // post updates from the next progress step on and makes onEnd show the
                        // install prompt.
                        if (pair != null && pair.item.isSilent && !item.isSilent) {
                            pair.item.isSilent = item.isSilent;
                            return;
                        }
                        Toast.makeText(context, R.string.update_is_downloading, Toast.LENGTH_SHORT).show();
                        Message message = Message.obtain();
                        message.what = MSG_STATUS;
                        message.arg1 = DOWNLOAD_IS_DOWNLOADING;
                        message.arg2 = 0;
                        try {
                            msg.replyTo.send(message);// 客户端已经存在下载列表中，发送正在下载消息，重新绑定messager，让其知道此时正在下载
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        return;
                    }

                    // 有网络，添加到下载列表 并开始下载
                    if (DeviceConfig.isOnline(service.getApplicationContext())) {
                        // The reply Messenger is registered before the thread starts so the first
                        // progress messages already find a recipient.
                        sClients.put(item.sign, msg.replyTo);
                        Message message = Message.obtain();
                        message.what = MSG_START;
                        // arg1 of 1 marks the request as accepted; arg2 tells silent from normal.
                        message.arg1 = 1;
                        message.arg2 = item.isSilent ? DOWNLOAD_IS_SILENT : DOWNLOAD_NORMAL;
                        try {
                            msg.replyTo.send(message);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // The download starts even if the MSG_START reply could not be delivered.
                        service.startDownload(item);
                    } else {
                        Toast.makeText(context, R.string.update_bad_network_alert, Toast.LENGTH_SHORT).show();
                        Message message = Message.obtain();
                        message.what = MSG_STATUS;
                        message.arg1 = DOWNLOAD_NO_NETWORK;
                        message.arg2 = 0;
                        try {
                            msg.replyTo.send(message);// 客户端链接失败，告诉无网络
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind ");
        // Clients reach the service only through this Messenger; each request carries its own
        // replyTo for the answers.
        return mMessenger.getBinder();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.d(TAG, "onStart ");
        super.onStart(intent, startId);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate ");
        // Stored statically before any download thread runs, since threads notify through this
        // field rather than through the service.
        sNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Created once per process; later onCreate calls reuse the existing channel object.
            if (sDefaultChannel == null) {
                // 默认的渠道
                sDefaultChannel = createNotificationChannel(DEFAULT_CHANNEL_ID, "默认", NotificationManager.IMPORTANCE_DEFAULT);
            }
        }
    }

    /**
     * Needs sNotificationManager to be set, so it is called from onCreate only after that
     * assignment.
     */
    private NotificationChannel createNotificationChannel(String channelId, String channelName, int importance) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
        sNotificationManager.createNotificationChannel(notificationChannel);
        return notificationChannel;
    }

    /**
     * Single gate for progress, completion and failure notifications: silent downloads post
     * nothing, so flipping pair.item.isSilent mid-download changes what the user sees from the
     * next update on.
     */
    private static void notifyNotification(DownloadTool.Pair pair, Notification notification) {
        if (pair.item.isSilent){
            return;
        }
        sNotificationManager.notify(pair.nid, notification);
    }

    // 开始下载
    private void startDownload(HBDownloadAgent.DownloadItem item) {
        Log.d(TAG, "startDownload([ title:" + item.title + " url:" + item.path + "])");
        // The notification id is derived from the item and kept in the Pair, so every later notify
        // and cancel targets the same entry.
        int mNotificationId = DownloadTool.buildNotificationID(item);

        // The thread constructor reads sPairCache for resume data, so it runs before the new Pair
        // is pushed; an entry already cached for this sign supplies its backup.
        DownloadingThread thread = new DownloadingThread(this, item, mNotificationId);
        DownloadTool.Pair pair = new DownloadTool.Pair(item, mNotificationId);
        pair.pushToCache(sPairCache);
        // The thread is attached after caching so clearCache can find it and signal it to stop.
        pair.thread = thread;
        thread.start();
    }


    /**
     * 开启线程下载文件
     */
    public static class DownloadingThread extends Thread {
        /**
         * safeDestroy flags: any value of zero or more ends the read loop, and the value picks
         * what saveAPK does next, namely keep resume data, cancel, switch to the full package or
         * switch to the source URL.
         */
        final static int FLAG_DESTROY_STOP = 2;

        private final static int FLAG_DESTROY_PAUSE = 1;
        private final static int FLAG_DESTROY_CHANGE_SOURCE = 3;
        private final static int FLAG_DESTROY_CHANGE_FULL = 4;

        private final Context mContext;
        private final HBDownloadAgent.DownloadItem mDownloadItem;
        /**
         * Main-looper handler used to run the install prompt on the UI thread.
         */
        private final Handler mHandler = new Handler(Looper.getMainLooper()); //android 为main looper
        private final int mNotificationId;
        /**
         * Weak so a running thread does not keep the service alive; used only to call stopSelf.
         */
        private final WeakReference<HBDownloadingService> mService;
        private int repeatCount = 0;
        private File file;
        private boolean isSdCard;
        /**
         * Bytes written so far, counting any prefix already on disk.
         */
        private long accLen = -1;// 已下载的文件大小
        /**
         * Expected total bytes, from Content-Length plus the resume offset or from the item's
         * declared size.
         */
        private long totalLength = -1;// 文件的总大小
        /**
         * -1 while running; set through safeDestroy(int) from another thread or by the head check.
         */
        private int safeDestroy = -1;
        /**
         * True once the head MD5 check has run for the current file; reset on each fallback so the
         * new file is checked again.
         */
        private boolean is4kChecked = false;

        DownloadingThread(HBDownloadingService mService, HBDownloadAgent.DownloadItem item, int mNotificationId) {
            this.mService = new WeakReference<>(mService);
            this.mContext = mService.getApplicationContext();

            this.mDownloadItem = item;
            this.mNotificationId = mNotificationId;
            repeatCount = 0;
            // Resume from a cached backup when one exists: backup[0] becomes accLen and backup[1]
            // totalLength, and a positive accLen makes run treat the first attempt as a repeat.
            if (sPairCache.containsKey(item.sign)) {
                DownloadTool.Pair pair = sPairCache.get(item.sign);
                long[] backup = pair.backup;
                if (backup != null && backup.length > 1) {
                    accLen = backup[0];
                    totalLength = backup[1];
                }
            }
            // item.delta selects the patch file name when the item offers a patch.
            buildFile(item.delta);
        }

        /**
         * 清除缓存
         */
        private static void clearCache(Map<String, DownloadTool.Pair> pairCache,
                                       Map<String, Messenger> clients, String sign) {
            // Tears down one download: flags its thread to stop, cancels its notification, drops
            // the client and removes the Pair; a sign with no cached Pair makes this a no-op.
            DownloadTool.Pair pair = pairCache.get(sign);
            if (pair != null) {
                Log.d(TAG, "download service clear cache " + pair.item.title);
                if (pair.thread != null) {
                    // Only sets a flag; the thread leaves its loop after the current read returns
                    // and then cancels the notification itself.
                    pair.thread.safeDestroy(FLAG_DESTROY_STOP);
                }
                sNotificationManager.cancel(pair.nid);
                if (clients.containsKey(pair.item.sign)) {
                    clients.remove(pair.item.sign);
                }
                pair.dumpCache(pairCache);
            }
        }

        // 构建文件对象
        private void buildFile(boolean isPatch) {
            // One-element array used as an out parameter so getDownloadDir can report whether it
            // chose external storage.
            boolean[] sdCardFlag = new boolean[1];
            file = UpdateUtils.getDownloadDir(mContext, sdCardFlag);
            isSdCard = sdCardFlag[0];
            // pathName 可能含有非法字符 使用放sign值当文件名,sign值为md5
            String fileName = new File(getFileName(mDownloadItem, isPatch)).getName();
            // The file name comes from the sign, which is an MD5, because the URL path may contain
            // characters that are not valid in a file name.
            file = new File(file, fileName);
        }

        @Override
        public void run() {
            // The first attempt uses the patch when item.delta is set and counts as a repeat when
            // accLen came from a backup.
            repeatCount = 0;
            try {
                onStart(mDownloadItem.sign);
                saveAPK(accLen > 0, false, mDownloadItem.delta);

                //如果所有下载任务完成即停止
                if (sClients.size() <= 0) {
                    // Stops only when no client remains registered; onEnd and onError remove this
                    // download's client through clearCache, so the last finished download stops
                    // the service.
                    HBDownloadingService service = this.mService.get();
                    if (service != null) {
                        service.stopSelf();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception escaping the attempt chain becomes a failure reply and a failure
                // notification.
                onError(mDownloadItem.sign, e);
            }
        }

        /**
         * 下载开始
         */
        private void onStart(String sign) {
            // Posts the first notification at the resumed percentage; a backup of 3,000,000 of
            // 10,000,000 bytes shows 30%.
            if (sPairCache.containsKey(sign)) {
                DownloadTool.Pair pair = sPairCache.get(sign);
                long[] backup = pair.backup;
                long percent = 0;
                // A total of zero or less means the size is unknown, so the percentage stays 0
                // instead of dividing by zero.
                if (backup[1] > 0) {
                    percent = (long) ((((float) backup[0] / backup[1]) * 100));
                    if (percent > 100) {
                        percent = 99;
                    }
                }

                // The builder is kept in the Pair and reused by onProgress, onEnd and onError, so
                // those rely on this having run.
                pair.currentNotification = DownloadTool.getNotification(mContext, pair.item, (int) percent);
                notifyNotification(pair, pair.currentNotification.build());
            }

        }

        /**
         * 1，更新通知栏上面下载进度
         * 2，更新显示数据
         */
        private void onProgress(String sign, int percent) {
            // Updates the cached builder in place and posts it, then sends MSG_PROGRESS with the
            // percent in arg1 and the notification id in arg2 to the registered client, if there
            // is one.
            if (sPairCache.containsKey(sign)) {
                DownloadTool.Pair pair = sPairCache.get(sign);
                HBDownloadAgent.DownloadItem item = pair.item;
                NotificationCompat.Builder builder = pair.currentNotification;
                builder.setProgress(DOWNLOAD_PROGRESS_COMPLETE, percent, false)
                        .setChannelId(DEFAULT_CHANNEL_ID)
                        .setContentText(String.valueOf(percent) + "%");

                // 通知栏 更新下载进度
                notifyNotification(pair, builder.build());
                Log.d(TAG, String.format(
                        "%3$10s Notification: mNotificationId = %1$15s\t|\tprogress = %2$15s",
                        pair.nid, percent, item.title));

                // 发消息给客户端 下载进度
                Message message = Message.obtain();
                message.what = MSG_PROGRESS;
                message.arg1 = percent;
                message.arg2 = pair.nid;
                try {
                    if (sClients.get(item.sign) != null) {
                        Messenger messenger = sClients.get(item.sign);
                        messenger.send(message);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 1， 更新进程百分比为100%，
         * 2， 显示下载完成状态
         * 3， 显示下载完成界面
         */
        private void onEnd(String sign, final String filename) {
            if (sPairCache.containsKey(sign)) {
                DownloadTool.Pair pair = sPairCache.get(sign);
                if (pair == null) {
                    return;
                }
                // Values are read before clearCache removes the Pair from the cache further down.
                final boolean isSilent = pair.item.isSilent;
                final HBDownloadAgent.DownloadItem item = pair.item;
                NotificationCompat.Builder builder = pair.currentNotification;
                // Forces the bar to 100% regardless of the last reported percent, since progress
                // is only sent every 50 reads.
                builder.setProgress(DOWNLOAD_PROGRESS_COMPLETE, DOWNLOAD_PROGRESS_COMPLETE, false)
                        .setContentText(String.valueOf(DOWNLOAD_PROGRESS_COMPLETE) + "%")
                        .setChannelId(DEFAULT_CHANNEL_ID);
                notifyNotification(pair, builder.build());

                Bundle bundle = new Bundle();
                bundle.putString(BUNDLE_KEY_FILE_NAME, filename);
                Log.i(TAG, "Download complete success.");
                Message message = Message.obtain();
                message.what = MSG_COMPLETE;
                message.arg1 = DOWNLOAD_COMPLETE_SUCCESS;
                message.arg2 = pair.nid;
                message.setData(bundle);
                try {
                    if (sClients.get(item.sign) != null) {
                        Messenger messenger = sClients.get(item.sign);
                        messenger.send(message);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    // finally removes the client and Pair even if sending fails, so a later
                    // request for the same sign is treated as new.
                    clearCache(sPairCache, sClients, sign);
                }
                // Install prompt only for visible downloads; posted to the main thread because it
                // starts an activity.
                if (!isSilent) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleDownloadComplete(item, filename, pair.nid);
                        }
                    });
                }
            }
        }

        private void onError(String sign, Exception error) {
            Log.e(TAG, "Download fail. " + error.getMessage());
            DownloadTool.Pair pair = sPairCache.get(sign);
            if (pair != null) {
                HBDownloadAgent.DownloadItem item = pair.item;
                Message message = Message.obtain();
                message.what = MSG_COMPLETE;
                message.arg1 = DOWNLOAD_COMPLETE_FAIL;
                message.arg2 = 0;
                try {
                    if (sClients.get(item.sign) != null) {
                        Messenger messenger = sClients.get(item.sign);
                        messenger.send(message);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    clearCache(sPairCache, sClients, sign);
                }

                // The failure notification reuses the builder after clearCache has cancelled the
                // old one, so it reappears under the same id as an entry that disappears when
                // tapped.
                final NotificationCompat.Builder builder = pair.currentNotification;
                builder.setProgress(0, 0, false)
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setTicker(item.title + mContext.getString(R.string.update_download_failed))
                        .setContentText(item.title + mContext.getString(R.string.update_download_failed))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true) //用户点击就自动消失
                        .setChannelId(DEFAULT_CHANNEL_ID);
                notifyNotification(pair, builder.build());
            }
        }

        /**
         * Builds an install intent for the finished APK and shows it as a tappable notification;
         * if the app is in the foreground the notification is removed and the installer opens
         * directly. Any exception cancels the notification.
         */
        private void handleDownloadComplete(HBDownloadAgent.DownloadItem item, String filename, int nid) {
            try {
                Uri uri;
                Intent promptInstall = new Intent(Intent.ACTION_VIEW);
                // From API 24 the file provider supplies a content URI with a read grant; older
                // versions use a plain file URI.
                if (android.os.Build.VERSION.SDK_INT > 23) {
                    //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24

                    uri = DownloadFileProvider.getUriForFile(mContext, mContext.getPackageName()
                            + ".download_file_provider", new File(filename));
                    promptInstall.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(new File(filename));
                }

                promptInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                promptInstall.setDataAndType(uri, "application/vnd.android.package-archive");

                // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's
                // extras instead of creating a new one.
                PendingIntent intent = PendingIntent.getActivity(mContext, 0, promptInstall, PendingIntent.FLAG_UPDATE_CURRENT);
                final Notification notification = new NotificationCompat.Builder(mContext, DEFAULT_CHANNEL_ID)
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentTitle(item.title)
                        .setContentText(mContext.getString(R.string.update_download_finish))
                        .setTicker(mContext.getString(R.string.update_download_finish))
                        .setContentIntent(intent)
                        .setWhen(System.currentTimeMillis())
                        .build();

                // Replaces all flags with auto-cancel so tapping the notification dismisses it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                sNotificationManager.notify(nid, notification);
                Log.d(TAG, "Show new  notification....");
                if (DownloadTool.isAppOnForeground(mContext)) {
                    sNotificationManager.cancel(nid);
                    mContext.startActivity(promptInstall);
                }

                Log.i(TAG, String.format("%1$10s downloaded. Saved to: %2$s", item.title, filename));
            } catch (Exception e) {
                Log.e(TAG, "can not install. " + e.getMessage());
                sNotificationManager.cancel(nid);
            }
        }

        /**
         * Only records the flag; saveAPK polls it in its read loop, so the effect waits until the
         * current read returns.
         */
        private void safeDestroy(int flag) {
            safeDestroy = flag;
        }

        /**
         * 保存APK到指定位置
         *
         * @param isRepeat 是否重新链接
         */
        private void saveAPK(boolean isRepeat, boolean isSource, boolean isPatch) {
            // One download attempt. isPatch selects the patch URL, size and signs; otherwise
            // isSource selects sourcePath over path. Fallbacks and retries call back into this
            // method through changeFull, changeSource and repeatConnect, so one thread may run
            // several attempts in sequence.
            FileOutputStream out = null;
            InputStream is = null;
            try {
                String url = (isPatch) ? mDownloadItem.patchPath :
                        (isSource ? mDownloadItem.sourcePath : mDownloadItem.path);
                final int size = (isPatch) ? mDownloadItem.patchSize : mDownloadItem.size;
                String sign = (isPatch) ? mDownloadItem.sign4kPatch : mDownloadItem.sign4k;
                String fullsign = (isPatch) ? mDownloadItem.signPatch : mDownloadItem.sign;
                String name = file.getName();
                long startL = 0;
                HttpURLConnection conn;

                // Resume rule: an existing file of at least 4096 bytes resumes from its length, so
                // 10,000 bytes on disk sends Range bytes=10000-; a shorter file is deleted and
                // fetched in full, so the head block is always available for its check.
                if (file.exists()) {
                    if (file.length() < DATA_CHECK_SIZE) {
                        file.delete();
                    } else {
                        startL = file.length();
                    }
                }

                // Opened in append mode so new bytes follow the existing prefix.
                out = getFileOutputStream(name);
                Log.d(TAG, String.format("saveAPK: url = %1$15s\t|\tfilename = %2$15s", url, file.getAbsolutePath()));
                conn = initConnection(new URL(url), startL);
                conn.connect();
                is = conn.getInputStream();
                // A fresh attempt recomputes the totals: a resume point of 2,000,000 and a
                // Content-Length of 8,000,000 give 10,000,000; without a length header the item's
                // declared size is used. Repeats keep the values from before.
                if (!isRepeat) {
                    accLen = startL;
                    int len = conn.getContentLength();
                    if (len <= 0) {
                        totalLength = size;
                    } else {
                        totalLength = accLen + len;
                    }
                    Log.d(TAG, String.format("getContentLength: %1$15s", totalLength));
                }

                int temp;
                // data collects the first 4096 bytes of the file for the head MD5; buffer receives
                // each network read.
                final byte[] data = new byte[DATA_CHECK_SIZE];
                final byte[] buffer = new byte[DATA_CHECK_SIZE];
                // When resuming past the head block, the head is read back from disk because it
                // will not arrive over the network again.
                if (!is4kChecked && startL >= DATA_CHECK_SIZE) {
                    FileInputStream fis = new FileInputStream(file);
                    try {
                        int off = 0;
                        int n;
                        // Loops until the block is full, since a single read may return fewer
                        // bytes than asked for.
                        while (off < DATA_CHECK_SIZE && (n = fis.read(data, off, DATA_CHECK_SIZE - off)) > 0) {
                            off += n;
                        }
                    } finally {
                        fis.close();
                    }
                }
                Log.d(TAG, mDownloadItem.title + "saveAPK getContentLength " + String.valueOf(totalLength));
                boolean complete = true;
                int percent;
                int delaycount = 0;

                // Ends at end of stream or once safeDestroy has been set to zero or above.
                while (safeDestroy < 0 && (temp = is.read(buffer)) > 0) {
                    // Copies only the part of this read that falls within the first 4096 bytes;
                    // with accLen 4000 and a 4096-byte read, 96 bytes are copied.
                    if (accLen < DATA_CHECK_SIZE) {
                        System.arraycopy(buffer, 0, data, (int) accLen, Math.min(temp, DATA_CHECK_SIZE - (int) accLen));
                    }
                    out.write(buffer, 0, temp);
                    accLen += temp;
                    // Runs once, as soon as 4096 bytes exist. A mismatch sets a fallback flag that
                    // ends the loop, except on the source URL, where the file is deleted and the
                    // attempt fails.
                    if (!is4kChecked && accLen >= DATA_CHECK_SIZE) {
                        if (!check4kMd5(data, sign)) {
                            if (isPatch) {
                                Log.e(TAG, "Patched File 4k md5 is wrong, change to download apk.");
                                complete = false;
                                safeDestroy(FLAG_DESTROY_CHANGE_FULL);
                            } else if (isSource) {
                                Log.e(TAG, "Source File 4k md5 is wrong, update fail.");
                                complete = false;//删除错误文件，失败提示
                                file.delete();
                                break;
                            } else {
                                Log.e(TAG, "File 4k md5 is wrong, change to download from source path.");
                                complete = false;
                                safeDestroy(FLAG_DESTROY_CHANGE_SOURCE);
                            }
                        }
                        is4kChecked = true;
                    }

                    // 每50次读取更新一次进度
                    if (delaycount++ % 50 == 0) {
                        if (!mDownloadItem.isSilent || DeviceConfig.isWiFiAvailable(mContext)) {
                            // 5,000,000 of 10,000,000 bytes gives 50; values above 100, which
                            // occur when the declared total is smaller than the data, are shown as
                            // 99.
                            percent = (int) ((accLen * 100.0f) / totalLength);
                            if (percent > 100) {
                                percent = 99;
                            }
                            onProgress(mDownloadItem.sign, percent);
                        } else {
                            complete = false;
                            break;
                        }
                    }
                }

                is.close();
                out.close();

                // The flag that ended the loop is handled before any completion step. A pause
                // saves accLen, totalLength and repeatCount into the Pair's backup for a later
                // thread.
                if (safeDestroy == FLAG_DESTROY_PAUSE) {
                    DownloadTool.Pair pair = sPairCache.get(mDownloadItem.sign);
                    pair.backup[0] = accLen;
                    pair.backup[1] = totalLength;
                    pair.backup[2] = repeatCount;
                    return;
                } else if (safeDestroy == FLAG_DESTROY_STOP) {
                    // A stop only removes the notification; the partial file stays on disk.
                    sNotificationManager.cancel(mNotificationId);
                    return;
                } else if (safeDestroy == FLAG_DESTROY_CHANGE_FULL) {
                    changeFull(); //变更下载
                    return;
                } else if (safeDestroy == FLAG_DESTROY_CHANGE_SOURCE) {
                    changeSource();
                    return;
                }

                if (complete) {
                    // Drops the .tmp suffix to give the finished file its final name; the field
                    // file still holds the .tmp path afterwards.
                    File newFile = new File(file.getParent(), file.getName().replace(".tmp", ""));
                    file.renameTo(newFile);

                    String filepath = newFile.getAbsolutePath();
                    //计算MD5
                    if (checkMd5(newFile, fullsign)) {
                        if (isPatch) {
                            // patchApk points file at the full-package temp path and writes the
                            // patched APK there; the rename below then strips .tmp, and the result
                            // must match the package sign.
                            temp = patchApk(newFile);
                            if (temp == PATCH_FAIL) {
                                Log.e(TAG, "Patch Fail.");
                                changeFull();
                                return;
                            } else {
                                Log.d(TAG, "Patch Success.");
                                newFile = new File(file.getParent(), file.getName().replace(".tmp", ""));
                                file.renameTo(newFile);
                                filepath = newFile.getAbsolutePath();
                                if (!checkMd5(newFile, mDownloadItem.sign)) {
                                    Log.e(TAG, "Patched File md5 is wrong.");
                                    changeFull();
                                    return;
                                }
                            }
                        }
                        onEnd(mDownloadItem.sign, filepath);
                    } else {
                        if (isPatch) {
                            Log.e(TAG, "Patched File md5 is wrong.");
                            changeFull();
                        } else if (isSource) {
                            onError(mDownloadItem.sign, new WrongMd5Exception());
                        } else {
                            Log.e(TAG, "File md5 is wrong, change to download from source path.");
                            changeSource();
                        }
                    }
                } else {
                    // Reached when the head check failed on the source URL or a silent download
                    // lost Wi-Fi.
                    onError(mDownloadItem.sign, new Exception("Download Fail repeat count=" + repeatCount));
                }

            } catch (IOException e) {
                Log.d(TAG, e.getMessage(), e);
                repeatCount += 1;
                // Each failure waits and retries the same URL; the fourth IOException switches
                // from patch to full, from full to the source URL, or fails when already on the
                // source.
                if (repeatCount <= MAX_REPEAT_COUNT) {
                    //最多重下3次
                    repeatConnect(isSource, isPatch);
                } else {
                    Log.e(TAG, "Download Fail out of max repeat count");
                    if (isPatch) {
                        changeFull();
                    } else if (isSource) {
                        onError(mDownloadItem.sign, e);
                    } else {
                        changeSource();
                    }
                }
            } catch (RemoteException e) {
                // Thrown only by the MD5 checks; the download is torn down without a failure
                // reply.
                clearCache(sPairCache, sClients, mDownloadItem.sign);
            } finally {
                // Closes both streams on every exit path, including the early returns after the
                // flag handling.
                closeStream(is, out);
            }
        }

        /**
         * 关闭流
         */
        private void closeStream(InputStream in, FileOutputStream out) {
            // The output stream is closed even when closing the input fails.
            try {
                if (in != null) in.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Appends to file on external storage or when setting its permissions succeeds; otherwise
         * it reopens through openFileOutput in append mode, private from API 24 and world-readable
         * below, and repoints file at the copy in the app's files directory.
         */
        private FileOutputStream getFileOutputStream(String filename) throws IOException {
            FileOutputStream out = new FileOutputStream(file, true);

            if (!isSdCard && !UpdateUtils.setFilePermissionsFromMode(file.getAbsolutePath(), 03)) {
                out.close();
                out = mContext.openFileOutput(filename,
                        (android.os.Build.VERSION.SDK_INT > 23 ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE)
                                | Context.MODE_APPEND);
                file = mContext.getFileStreamPath
                        (filename);
            }
            return out;
        }

        /**
         * Deletes the current file, switches to the full-package temp name, resets the head check
         * and the stop flag, and starts a fresh full attempt on this same thread; repeatCount
         * carries over.
         */
        private void changeFull() {
            file.delete();
            buildFile(false);
            is4kChecked = false;
            safeDestroy = -1;
            saveAPK(false, false, false);
        }

        /**
         * Keeps the current file name, which is already the full-package name, since only
         * non-patch, non-source attempts switch to the source URL.
         */
        private void changeSource() {
            file.delete();
            is4kChecked = false;
            safeDestroy = -1;
            saveAPK(false, true, false);
        }

        /**
         * Points file at the full-package temp path, then applies the downloaded patch to the
         * installed APK located by findApk, writing the result there.
         */
        private int patchApk(File patch) {
            buildFile(false);
            return DeltaUtils.JniBsPatch(DeltaUtils.findApk(mContext), file.getAbsolutePath(), patch.getAbsolutePath());
        }

        /**
         * 延迟重新连接
         */
        private void repeatConnect(final boolean isSource, final boolean isPatch) {
            // With a known total it resumes as a repeat so accLen and totalLength carry over; with
            // none it starts as a fresh attempt. An interrupt during the wait fails the download.
            Log.d(TAG, "wait for repeating Test network repeat count=" + this.repeatCount);
            try {
                Thread.sleep(WAIT_FOR_REPEAT);
                if (totalLength < 1)
                    saveAPK(false, isSource, isPatch);
                else
                    saveAPK(true, isSource, isPatch);
            } catch (InterruptedException e) {
                onError(mDownloadItem.sign, e);
            }
        }

        /**
         * 初始化链接，已有部分时按Range续传
         */
        private HttpURLConnection initConnection(URL url, long start) throws IOException {
            // Identity encoding keeps Content-Length equal to the bytes read, which the total and
            // progress math use; timeouts of 5 s to connect and 10 s per read surface as
            // IOException and go through the retry path.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.addRequestProperty("Connection", "keep-alive");
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(10 * 1000);

            if (start > 0) {
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            }
            return conn;
        }

        /**
         * The name is the MD5 sign plus a suffix, or the MD5 of the URL when the item has no sign;
         * the .tmp suffix marks an unfinished file and is stripped on success.
         */
        private String getFileName(HBDownloadAgent.DownloadItem item, boolean isPatch) {
            boolean usePatch = isPatch && item.delta;
            if (usePatch) {
                return item.signPatch != null ? item.signPatch + ".patch.tmp"
                        : UpdateUtils.getMD5(item.patchPath) + ".patch.tmp";
            } else {
                return item.sign != null ? item.sign + ".apk.tmp"
                        : UpdateUtils.getMD5(item.path) + ".apk.tmp";
            }
        }

        /**
         * Case-insensitive comparison of hex digests; a null expected sign counts as a mismatch,
         * so such items take the fallback path at the head check.
         */
        private boolean check4kMd5(byte[] data, String sign4k) throws RemoteException {
            if (sign4k != null) {
                String md5 = UpdateUtils.getMD5(data);
                if (sign4k.equalsIgnoreCase(md5)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Hashes the whole file; as with the head check, a null sign counts as a mismatch.
         */
        private boolean checkMd5(File file, String sign) throws RemoteException {
            if (sign != null) {
                String md5 = UpdateUtils.getFileMD5(file);
                if (sign.equalsIgnoreCase(md5)) {
                    return true;
                }
            }
            return false;
        }
    }

}
