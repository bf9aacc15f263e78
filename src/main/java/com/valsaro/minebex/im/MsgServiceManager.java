/*
 * Keeps one process-wide manager that binds the bound service MsgService, passes its messages and
 * connection events to keyed observers, and buffers work asked for before the service can take it.
 * When nothing is bound yet, addObserver, sendIQ and sendMessage store the observer key, IQ or
 * message and start a bind. onServiceConnected stores the service, registers imEventListener and
 * msgListener, then calls connect. onAuthenticated attaches the stored observers and sends the
 * stored IQs and messages. Incoming messages go from msgListener to every observer, on the main
 * thread when an observer asks for it, and connectionState records the last connection event.
 */
package com.valsaro.minebex.im;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.im.immodel.IMShieldUser;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.minebex.utils.ToastUtils;
import com.valsaro.im.xmppsdk.IMXmlParseHelper;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.bean.Headline;
import com.valsaro.im.xmppsdk.broadcast.IMEventListener;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;

/**
 * 消息服务类
 * Singleton
 */
public final class MsgServiceManager extends MsgObservable {
    private static final String TAG = "MsgServiceManager";
    /**
     * Values written into connectionState by imEventListener: onConnect and onAuthenticated set
     * STATE_CONNECTED, onDisconnect sets STATE_DISCONNECTED, and onExceptionDisconnect sets
     * STATE_ERROR_DISCONNECT.
     */
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_ERROR_DISCONNECT = 2;
    public static final int STATE_DISCONNECTED = 3;

    /**
     * Volatile so the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile MsgServiceManager instance;
    private MsgService service;
    private MsgServiceConnection serviceConnection;
    /**
     * Holds the return value of the last bindService call; it can be true while service is still
     * null because onServiceConnected arrives later, which is why callers check both.
     */
    private boolean serviceBound;
    /**
     * Static and set only inside getInstance, the first time the instance is created.
     */
    private static Context appContext;
    /**
     * Starts in the error state until the service reports onConnect or onAuthenticated.
     */
    private int connectionState = STATE_ERROR_DISCONNECT;

    /**
     * Key under which imEventListener is registered with the service in onServiceConnected.
     */
    private static final String OBSERVER_KEY = "Key_MsgServiceManager";

    /**
     * Keys of observers added before login finished; onAuthenticated attaches them and empties the
     * set.
     */
    private Set<String> pendingObserverKeys = new HashSet<>();
    /**
     * Copy-on-write lists, so the loops in onAuthenticated go over a snapshot while other threads
     * may still add to them.
     */
    private List<IQ> pendingIQs = new CopyOnWriteArrayList<>();
    private List<QueuedMessage> pendingMessages = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper; used to deliver messages to observers that need main-thread
     * callbacks.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private MsgServiceManager() {
    }

    /**
     * Double-checked locking: only the first caller takes the lock, stores the application context
     * and creates the instance.
     */
    public static MsgServiceManager getInstance() {
        if (instance == null) {
            synchronized (MsgServiceManager.class) {
                if (instance == null) {
                    appContext = AppGlobals.getApplication().getApplicationContext();
                    instance = new MsgServiceManager();
                }
            }
        }
        return instance;
    }


    /**
     * 添加订阅者，如果xmpp service 未建立连接，将自动建立连接.
     */
    public BaseMsgObserver addObserver(String key, BaseMsgObserver observer) {
        BaseMsgObserver resultObserver = super.addObserver(key, observer);
        if (!serviceBound) {
            synchronized (pendingObserverKeys) {
                pendingObserverKeys.add(key);
            }

            // If the bind fails or appContext is null, serviceBound stays false and the next call
            // tries to bind again.
            serviceBound = bindService();
        } else {
            if (service != null && service.isLoggedIn()) {
                observer.attach(service);
            } else {
                synchronized (pendingObserverKeys) {
                    pendingObserverKeys.add(key);
                }

                connect();
            }
        }
        return resultObserver;
    }
    @Override
    public BaseMsgObserver addObserver(Object key, BaseMsgObserver observer) {
        return addObserver((String)key, observer);
    }

    /**
     * Synchronized on the instance; binds only when no bind has succeeded yet.
     */
    public synchronized void bindIfNeeded() {
        if (!serviceBound) {
            serviceBound = bindService();
        }
    }

    /**
     * Each call makes a new MsgServiceConnection and stores it in serviceConnection, which
     * stopService later uses to unbind. BIND_AUTO_CREATE starts the service if it is not running.
     * Returns false when there is no context.
     */
    private boolean bindService() {
        if (appContext == null) {
            return false;
        }
        Intent intent = new Intent(appContext, MsgService.class);
        serviceConnection = new MsgServiceConnection();
        return appContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Detaches the removed observer. When it was the last one and a service is present, the
     * service's stored messages are cleared too.
     */
    public BaseMsgObserver removeObserver(String key) {
        BaseMsgObserver removeObserver = super.removeObserver(key);
        if (removeObserver != null) {
            // 从Observer中detach
            removeObserver.detach();
        }
        // 无订阅者 清空离线消息
        if (isObserverEmpty() && service != null) {
            service.clearMessages();
        }

        return removeObserver;
    }

    @Override
    public BaseMsgObserver removeObserver(Object key) {
        return removeObserver((String)key);
    }

    @Override
    public void clearObservers() {
        super.clearObservers();
        if (service != null) {
            service.clearMessages();
        }
    }

    /**
     * Sends the observer's response IQ through the service; does nothing when the key has no
     * observer or no service is connected yet.
     */
    public void notifyServiceReady(String key) {
        BaseMsgObserver observer = getObserver(key);
        if (observer != null && service != null) {
            observer.sendResponseIQ(service);
        }
    }

    /**
     * 重新连接
     */
    private void reconnect() {
        // msgListener calls this right after stopService on a redirect headline, which unbound and
        // stopped the service; binding again starts it, and onServiceConnected connects.
        if (service != null) {
            service.disconnect();
        }
        bindIfNeeded();
    }

    /**
     * 连接 无论当前是否签入
     */
    public void connect() {
        if (service != null) {
            service.connect();
        }
    }

    /**
     * 签出并停止服务
     */
    public void logout() {
        // Lets the service sync before it is unbound and stopped.
        if (service != null) {
            service.sync();
        }
        stopService();
    }

    /**
     * 停止服务
     */
    public void stopService() {
        // Does nothing without a service or a bind in progress. Unbinding and stopping also
        // require a bound connection.
        // The finally block resets serviceBound even when unbinding throws, so the next send or
        // addObserver binds again.
        if (service != null || serviceBound) {
            try {
                if (service != null) {
                    service.clearMessages();
                }

                if (appContext != null && serviceConnection != null && serviceBound) {
                    appContext.unbindService(serviceConnection);
                    appContext.stopService(new Intent(appContext, MsgService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                serviceBound = false;
            }
        }
    }

    /**
     * 发送IQ
     */
    public void sendIQ(IQ iq) {
        // The IQ is stored when no bind succeeded or the service has not arrived yet, and is sent
        // in onAuthenticated.
        if (!serviceBound || service == null) {
            pendingIQs.add(iq);

            bindIfNeeded();
        } else {
            service.sendIQ(iq);
        }
    }

    /**
     * 添加屏蔽用户
     */
    public void addShieldUser(IMShieldUser user) {
        if (service != null) {
            service.addShieldUser(user);
        }
    }

    /**
     * 移除屏蔽用户
     */
    public void removeShieldUser(IMShieldUser user) {
        if (service != null) {
            service.removeShieldUser(user);
        }
    }

    /**
     * 是否屏蔽该账号的消息
     */
    public boolean isUserShielded(String uid) {
        // Returns false while no service is connected.
        if (service != null) {
            return service.isShielded(uid);
        }
        return false;
    }

    public List<IMShieldUser> getShieldUsers() {
        if (service != null) {
            return service.getShieldUsers();
        }
        // Returns null while no service is connected, so callers must check for it.
        return null;
    }

    /**
     * Registered with the service in onServiceConnected. A headline whose business is "redirect"
     * stops the service and then binds it again; the message is still passed on to observers
     * afterwards.
     */
    private MsgCenter.MsgListener msgListener = new MsgCenter.MsgListener() {
        @Override
        public void onMessage(final Message message) {
            Headline headline = IMXmlParseHelper.parseHeadline(message);
            if (headline != null && TextUtils.equals("redirect", headline.getmBusiness())) {
                if (LogUtils.enabled){
                    ToastUtils.showShort("IP切换啦 重新登录啦");
                }

                // 收到IP切换请求，刷新重连
                stopService();
                reconnect();
            }

            /* Delegate message to registered observers */
            if (getObservers() != null && !getObservers().isEmpty()) {
                for (Map.Entry<String, BaseMsgObserver> entry : ((Map<String, BaseMsgObserver>) getObservers()).entrySet()) {
                    final BaseMsgObserver observer = entry.getValue();
                    if (observer != null) {
                        // Observers that ask for main-thread delivery are posted through
                        // mainHandler; the rest are called on the thread that delivered the
                        // message.
                        if (observer.isMsgReceiveCallbackInMainThread()) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    observer.onMessage(message);
                                }
                            });
                        } else {
                            observer.onMessage(message);
                        }
                    }
                }
            }
        }
    };

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Works like sendIQ: the type and message are stored together and sent with sendMessageTo once
     * authenticated.
     */
    public void sendMessage(String messageType, ChatMessage message) {
        if (!serviceBound || service == null) {
            pendingMessages.add(new QueuedMessage(messageType, message));
            bindIfNeeded();
        } else {
            service.sendMessageTo(messageType, message);
        }
    }

    class MsgServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            // A binder that is not an IMBinder is logged and ignored, so service stays null and
            // the stored work stays stored.
            if (iBinder == null || !(iBinder instanceof MsgService.IMBinder)) {
                LogUtils.debug(TAG, "service bind 失败 ");

                return;
            }
            LogUtils.debug(TAG, "service bind 成功 ");
            MsgService.IMBinder imBinder = (MsgService.IMBinder) iBinder;
            service = imBinder.getService();
            // Both listeners are registered before connect so that the events and messages of this
            // connection reach the manager.
            service.addListener(OBSERVER_KEY, imEventListener);
            service.addMsgListener(msgListener);

            connect();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the bound flag so the next send or addObserver binds again; the service
            // reference is left as it is.
            serviceConnection = null;
            serviceBound = false;
        }

        @Override
        public void onBindingDied(ComponentName name) {
            // When the binding dies, the connection is unbound and dropped and a new bind starts at
            // once; serviceBound takes its result.
            appContext.unbindService(this);
            serviceConnection = null;
            serviceBound = false;

            // try to rebind
            serviceBound = bindService();
        }
    }

    private IMEventListener imEventListener = new IMEventListener() {
        @Override
        public void onLogining() {
            LogUtils.debug(TAG, "正在登录");
        }

        @Override
        public void onAuthenticated() {
            LogUtils.debug(TAG, "认证成功");
            // Login finished, so the stored observer keys are attached now. A key whose observer
            // was removed in the meantime returns null from getObserver and is skipped.
            connectionState = STATE_CONNECTED;

            // 当xmpp service连接时，将pending observers attach到xmpp service
            if (!pendingObserverKeys.isEmpty()) {
                for (String pendingKey : pendingObserverKeys) {
                    BaseMsgObserver pendingObserver = getObserver(pendingKey);
                    if (pendingObserver != null) {
                        pendingObserver.attach(service);
                    }
                }
                pendingObserverKeys.clear();
            }

            if (!pendingIQs.isEmpty()) {
                for (IQ iq : pendingIQs) {
                    // Items are sent only if the service is still bound; the list is cleared
                    // afterwards in any case.
                    if (serviceBound && service != null) {
                        service.sendIQ(iq);
                    }
                }

                pendingIQs.clear();
            }

            if (!pendingMessages.isEmpty()) {
                for (QueuedMessage queuedMessage : pendingMessages) {
                    // Null entries are skipped; the whole list is cleared after the loop.
                    if (serviceBound && service != null && queuedMessage != null) {
                        service.sendMessageTo(queuedMessage.type, queuedMessage.message);
                    }
                }

                pendingMessages.clear();
            }
        }

        @Override
        public void onConnect() {
            LogUtils.debug(TAG, "连接成功");
            connectionState = STATE_CONNECTED;
        }

        @Override
        public void onDisconnect() {
            LogUtils.debug(TAG, "连接断开");
            connectionState = STATE_DISCONNECTED;
        }

        @Override
        public void onExceptionDisconnect() {
            LogUtils.debug(TAG, "连接异常断开");
            connectionState = STATE_ERROR_DISCONNECT;
        }

        @Override
        public void onReconnecting() {
            LogUtils.debug(TAG, "正在重连");
        }

        @Override
        public void tokenIsDisable() {
            LogUtils.debug(TAG, "token禁用");
        }
    };

    /**
     * Pairs the message type with the ChatMessage so that onAuthenticated can call sendMessageTo
     * with both.
     */
    static class QueuedMessage {
        String type;
        ChatMessage message;

        QueuedMessage(String type, ChatMessage message) {
            this.type = type;
            this.message = message;
        }
    }
}
