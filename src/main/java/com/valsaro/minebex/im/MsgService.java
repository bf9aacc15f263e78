/*
 * Runs the bound IM service: it owns one SmackImpl connection and an ImServiceHelper client built
 * around it, logs in when bound or when the app returns to the foreground, and ends the session
 * after the app has stayed in the background for ImConfig.getDelay(). Chat messages and IQ packets
 * sent while offline or logged out are queued, a login is started, and the queues are flushed from
 * onAuthenticated. Connection events from the base service are passed on to every IMEventListener
 * held in listeners. The network receiver and the activity lifecycle callbacks set the
 * bound/inForeground flags that decide when to reconnect.
 */
package com.valsaro.minebex.im;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.valsaro.minebex.im.immodel.IMShieldUser;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.broadcast.IMEventListener;
import com.valsaro.im.xmppsdk.exception.IMException;
import com.valsaro.im.xmppsdk.service.IMBaseService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jivesoftware.smack.packet.IQ;

public class MsgService extends IMBaseService implements IMsgService {

    /**
     * Type keys for sendMessageTo: text, product and order go through sendDirect, image goes
     * through saveMessage.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_PRODUCT = "product";
    public static final String TYPE_ORDER = "order";
    public static final String TYPE_IMAGE = "image";

    private static final String TAG = "MsgService";

    //是否有对象绑定IMService
    private boolean bound;
    /**
     * Handed to every binder; getService() returns this same service instance.
     */
    private IBinder binder = new IMBinder();
    /**
     * Built in onCreate. Null-checked throughout because listener and shield calls can come before
     * it exists.
     */
    private SmackImpl connection;

    //网络状态监听
    private NetBroadcastReceiver networkReceiver;
    /**
     * Wraps connection and does the real connect, reset, login interruption and shield-list work.
     */
    private ImServiceHelper client;

    //应用是否在前台
    private boolean inForeground;

    /**
     * Created on the thread that builds the service, so reconnectTask always runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    //缓存离线iq命令，在登录成功后请求
    private List<IQ> pendingIQs = new ArrayList<>();
    //缓存离线消息，在登录成功后发送
    private final ConcurrentLinkedQueue<ChatMessage> offlineMessages = new ConcurrentLinkedQueue<>();
    /**
     * Keyed by caller-chosen strings. The concurrent map lets callers add or remove listeners
     * while a fan-out loop is iterating.
     */
    private ConcurrentHashMap<String, IMEventListener> listeners = new ConcurrentHashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // connection must exist before client is built, because client is constructed with that
        // connection.
        connection = new SmackImpl(this, client);
        client = new ImServiceHelper(MsgService.this, connection);
        // These callbacks keep inForeground current and schedule or cancel the background logout.
        // They are unregistered in onDestroy.
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        //注册网络状态广播监听器
        registerNetworkReceiver();
    }

    /**
     * service绑定时调用
     */
    @Override
    public IBinder onBind(Intent intent) {
        LogUtils.debug(TAG, "IMService onBind");
        // bound gates reconnects from the network receiver and from activity resume/pause, so it
        // must be set before connect().
        bound = true;  // service被绑定
        connect();
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        LogUtils.debug(TAG, "IMService onRebind");
        bound = true;  // service被绑定
        connect();
    }

    @Override
    public void disconnect() {
        if (null != client) {
            try {
                // Delegates to client.resetAndConnect(); an IMException is only printed, so
                // callers never see a failure.
                client.resetAndConnect();
            } catch (IMException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void tokenIsDisable() {
        // Drops the session first and then tells each listener, so listeners see tokenIsDisable
        // after the reset has been started.
        LogUtils.debug(TAG, "失效token");
        disconnect();
        Iterator<String> iterator = listeners.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            IMEventListener listener = listeners.get(key);
            listener.tokenIsDisable();
        }
    }

    @Override
    public void sync() {
        // Only asks the client to disconnect. No listener is notified here.
        client.disconnect();
    }

    @Override
    public void connect() {
        // The retry count is reset on every call, so each trigger (bind, resume, network, send)
        // starts a fresh retry budget. The login is skipped when already authenticated, and any
        // exception is only printed.
        client.resetRetryCount();
        if (!isLoggedIn()) {
            try {
                client.connect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lets local clients get the service object from the IBinder they receive in
     * onServiceConnected.
     */
    public class IMBinder extends Binder {

        public MsgService getService() {
            return MsgService.this;
        }
    }

    /**
     * service解绑时调用
     */
    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.debug(TAG, "IMService onUnbind");
        super.onUnbind(intent);
        // Any pending background-logout task is dropped, but the connection stays up. Returning
        // true makes the system call onRebind on the next bind, and onRebind sets bound again and
        // reconnects.
        cancelDelayedDisconnect();
        bound = false; // service被解绑
        return true;
    }

    private void registerNetworkReceiver() {
        // Guard so that a second call never registers a second receiver.
        if (networkReceiver != null) {
            return;
        }
        networkReceiver = new NetBroadcastReceiver();
        networkReceiver.setStatusListener(new NetBroadcastReceiver.INetStatusListener() {

            // Reconnects only when the status is not TYPE_NONE, a client is bound and an activity
            // is resumed. A network change in the background does nothing.
            @Override
            public void onNetworkStatusChanged(int status) {
                //当前网络可用且应用在前台，则发起重连
                if (status != NetBroadcastReceiver.TYPE_NONE && bound && inForeground) {
                    LogUtils.debug(TAG, "网络可用，应用在前台，发起重连");
                    connect();
                }
            }
        });
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, filter);
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            try {
                // Unregistering an unknown receiver throws; that is caught, and the field is still
                // cleared in finally so a later register can run.
                unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                networkReceiver = null;
            }
        }
    }

    /**
     * 此处返回START_NOT_STICKY 使得service被启动后，如果service被kill掉，不会再重启
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debug(TAG, "IMService onStartCommand");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtils.debug(TAG, "IMService onDestroy");
        // clearMessages disconnects and notifies listeners before the receiver and lifecycle
        // callbacks are removed.
        clearMessages();
        unregisterNetworkReceiver();
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    public boolean isLoggedIn() {
        // Logged in means the connection exists and reports authenticated; being only connected
        // does not count.
        return  connection != null && connection.isAuthenticated();
    }

    public void addMsgListener(MsgCenter.MsgListener msgListener) {
        if (connection != null) {
            // Passed through to the connection; ignored if the connection has not been built yet.
            connection.setMsgListener(msgListener);
        }
    }

    private void disconnectNow() {
        LogUtils.debug(TAG, "立即断线");
        // Posts reconnectTask to run at once, which calls clearMessages.
        handler.post(reconnectTask);
    }

    private void cancelDelayedDisconnect() {
        LogUtils.debug(TAG, "移除延时断线任务");
        // Removes every pending reconnectTask post, immediate or delayed.
        handler.removeCallbacks(reconnectTask);
    }

    public void restartDelayedDisconnect() {
        LogUtils.debug(TAG, "重置延时断线");
        // Removing first keeps at most one delayed logout queued. With the default delay of 600000
        // ms, the session ends ten minutes after the last pause unless an activity resumes before
        // then.
        handler.removeCallbacks(reconnectTask);
        handler.postDelayed(reconnectTask, ImConfig.getDelay());
    }

    @Override
    public void clearMessages() {
        //检查登录中的任务，如中，则退出
        client.interruptLogin();
        //检查登录状态，已经登录，则断开连接
        if (connection != null && connection.isAuthenticated()) {
            // Only an authenticated connection is disconnected; the login in progress was already
            // interrupted on the line above.
            connection.disconnect();
        }
        //移除延时断线任务
        cancelDelayedDisconnect();
        LogUtils.debug(TAG, "try to disconnect im");
        // Listeners always get onDisconnect, even when no connection was open.
        onDisconnect();
    }

    @Override
    public void sendMessage(ChatMessage picMessage) {
        // Sends through sendImageMessage. When not ready, ensureReadyToSend queues the message and
        // starts a login.
        if (ensureReadyToSend(picMessage)) {
            connection.sendImageMessage(picMessage);
        }
    }

    @Override
    public void saveMessage(ChatMessage picMessage) {
        // Unlike the other send paths, nothing is queued when the network or login check fails,
        // and no connect is triggered.
        if (connection != null
                && MsgUtils.isNetworkAvailable(this)
                && isLoggedIn()) {
            connection.saveAndSend(picMessage);
        }
    }

    /**
     * 发送消息时链接未打开，则直接打开；
     * 网络未连接,则缓存不发送
     */
    private void sendDirect(ChatMessage msg) {
        // Same readiness gate as sendMessage, but sends with sendChatMessage.
        if (ensureReadyToSend(msg)) {
            connection.sendChatMessage(msg);
        }
    }

    /**
     * 发送IQ离线请求命令
     */
    @Override
    public void sendIQ(IQ parket) {
        //检查网络和登录情况
        if (MsgUtils.isNetworkAvailable(MsgService.this) && isLoggedIn()) {
            // A null packet passes the checks and is simply not sent.
            if (connection != null && isLoggedIn()) {
                //发送命令
                if (parket != null) {
                    connection.sendIQParket(parket);
                }
            }
        } else {
            //缓存命令
            LogUtils.debug(TAG, "连接已断开，缓存命令，连接后发送");
            // Locked because onAuthenticated iterates and clears this list. A null packet is
            // queued here too, and the flush skips nulls.
            synchronized (pendingIQs) {
                pendingIQs.add(parket);
            }
            //并发起重连
            connect();
        }
    }

    /**
     * 缓存离线消息
     */
    private void cacheOfflineMessage(ChatMessage msg) {
        // contains uses ChatMessage equality, so a message that is already queued is not queued
        // twice. Each check scans the whole queue.
        if (!offlineMessages.contains(msg)) {
            offlineMessages.add(msg);
        }
    }

    /**
     * Removes one equal element; nothing happens if it is absent.
     */
    private void removeOfflineMessage(ChatMessage msg) {
        offlineMessages.remove(msg);
    }

    @Override
    public void addListener(String key, IMEventListener imEventListener) {
        // The first listener registered under a key wins, and later puts with the same key are
        // ignored. Call removeListeners first to replace one.
        if (!listeners.containsKey(key)) {
            listeners.put(key, imEventListener);
        }
    }

    @Override
    public void removeListeners(String key) {
        // Unknown keys are ignored.
        if (listeners.containsKey(key)) {
            listeners.remove(key);
        }
    }

    @Override
    public void addShieldUser(IMShieldUser user) {
        // The shield-list calls delegate to client and do nothing (or return false/null) before
        // onCreate has built it.
        if (client != null) {
            client.addShieldUser(user);
        }
    }

    @Override
    public void removeShieldUser(IMShieldUser user) {
        if (client != null) {
            client.removeShieldUser(user);
        }
    }

    @Override
    public boolean isShielded(String imId) {
        if (client != null) {
            return client.isShielded(imId);
        }
        return false;
    }

    @Override
    public List<IMShieldUser> getShieldUsers() {
        if (client != null) {
            return client.getShieldUsers();
        }
        // Null, not an empty list, when there is no client.
        return null;
    }

    @Override
    public void onLogining() {
        // Same fan-out used by every connection event: each registered listener is called in map
        // iteration order.
        Iterator<String> iterator = listeners.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            IMEventListener listener = listeners.get(key);
            listener.onLogining();
        }
    }

    //发送信息
    @Override
    public void sendMessageTo(String msgType, ChatMessage chatMessage) {
        // An empty or null type, or a null message, is dropped without a log line.
        if (TextUtils.isEmpty(msgType) || chatMessage == null) {
            return;
        }
        // For example, "image" goes to saveMessage, and "order" or any unknown type such as
        // "voice" goes to sendDirect.
        switch (msgType) {
            case TYPE_TEXT:
            case TYPE_PRODUCT:
            case TYPE_ORDER:
                sendDirect(chatMessage);
                break;
            case TYPE_IMAGE:
                saveMessage(chatMessage);
                break;
            default:
                sendDirect(chatMessage);
                break;
        }
        // Logged after dispatch whether the message was sent or only queued.
        LogUtils.info(TAG, "send: " + msgType + "  msg:" + chatMessage.getXml());
    }

    private boolean ensureReadyToSend(ChatMessage msg) {
        // All three must hold. On failure the message is queued, so a send never throws for lack
        // of a connection.
        boolean canSend = (MsgUtils.isNetworkAvailable(MsgService.this))
                && isLoggedIn()
                && connection != null;
        if (!canSend) {
            cacheOfflineMessage(msg);
            connect();
            LogUtils.debug(TAG, "不具备发送条件，缓存消息，发起登录");
        }
        return canSend;
    }

    @Override
    public void onAuthenticated() {
        LogUtils.debug(TAG, "IM登录成功");
        // Listeners are told first, then queued IQs are sent, then queued messages, so IQ requests
        // go out ahead of cached chat messages.
        Iterator<String> iterator = listeners.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            IMEventListener listener = listeners.get(key);
            listener.onAuthenticated();
        }
        //发送离线IQ命令
        synchronized (pendingIQs) {
            // Every queued packet is sent in insertion order, then the list is emptied, so each
            // packet is sent at most once.
            if (!pendingIQs.isEmpty()) {
                LogUtils.debug(TAG, "发送离线IQ命令");
                for (IQ parket : pendingIQs) {
                    //发送命令
                    if (connection != null && parket != null) {
                        connection.sendIQParket(parket);
                    }
                }
                pendingIQs.clear();
            }
        }
        //发送缓存信息
        synchronized (offlineMessages) {
            // poll removes each message before it is resent. If the gate fails, the resend queues
            // it again through ensureReadyToSend.
            int pending = offlineMessages.size();
            while (pending-- > 0 && !offlineMessages.isEmpty()) {
                ChatMessage msg = offlineMessages.poll();
                if (msg == null) {
                    continue;
                }
                LogUtils.debug(TAG, "发送离线消息");
                // msgType 1 goes through sendMessage (sendImageMessage); every other value goes
                // through sendDirect.
                int type = msg.getMsgType();
                switch (type) {
                    case 1:
                        sendMessage(msg);
                        break;
                    default:
                        sendDirect(msg);
                        break;
                }
            }
        }
    }

    @Override
    public void onConnect() {
        LogUtils.debug(TAG, "IM连接成功");
        // Each registered listener is told that the connection is up.
        Iterator<String> iterator = listeners.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            IMEventListener listener = listeners.get(key);
            listener.onConnect();
        }
    }

    @Override
    public void onDisconnect() {
        LogUtils.debug(TAG, "IM断开");
        // Called directly by clearMessages as well as for connection events.
        Iterator<String> iterator = listeners.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            IMEventListener listener = listeners.get(key);
            listener.onDisconnect();
        }
    }

    @Override
    public void onExceptionDisconnect() {
        LogUtils.debug(TAG, "IM异常断连");
        // Passed to each listener separately from onDisconnect, so listeners can tell an
        // unexpected drop from a requested one.
        Iterator<String> iterator = listeners.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            IMEventListener listener = listeners.get(key);
            listener.onExceptionDisconnect();
        }
    }

    @Override
    public void onReconnecting() {
        LogUtils.debug(TAG, "IM重连中...");
        // Each registered listener is told that a reconnect is in progress.
        Iterator<String> iterator = listeners.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            IMEventListener listener = listeners.get(key);
            listener.onReconnecting();
        }
    }


    /**
     * Any activity resume counts as foreground and any pause as background. Switching between two
     * activities pauses one before resuming the next, so the delayed logout is scheduled and then
     * cancelled right away.
     */
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            // When bound, a resume cancels the pending logout and logs in again if needed.
            inForeground = true;
            if (bound) {
                cancelDelayedDisconnect();
                LogUtils.debug(TAG, "onActivityResumed 检查登录情况");
                connect();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // When bound, a pause restarts the delay timer instead of disconnecting.
            inForeground = false;
            if (bound) {
                restartDelayedDisconnect();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    //断线任务
    private Runnable reconnectTask = new Runnable() {
        // Despite its name, the task ends the session by calling clearMessages. It is posted by
        // disconnectNow and restartDelayedDisconnect.
        @Override
        public void run() {
            LogUtils.debug(TAG, "执行断连任务");
            clearMessages();
        }
    };
}
