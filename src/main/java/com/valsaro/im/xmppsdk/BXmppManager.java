/*
 * Keeps one Smack XMPP TCP connection for a signed-in user and turns its traffic and state into
 * app events. login stores the credentials in preferences and calls innerConnect, which returns
 * early when already authenticated as the same full JID and otherwise builds a new connection,
 * registers the listeners, connects and logs in, all on the calling thread. Incoming messages and
 * IQs go first to every registered StanzaReceiveListener, then to the message receiver, EventBus
 * or IQReceiverManagner. State changes become local broadcasts; a connection closed on error is
 * retried from the XmppThread handler up to reconnectLimit times, and a ping heartbeat runs while
 * authenticated.
 */
package com.valsaro.im.xmppsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsaro.im.xmppsdk.IQ.IQReceiverManagner;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.bean.Headline;
import com.valsaro.im.xmppsdk.msgchannel.StanzaReceiveListener;
import com.valsaro.im.xmppsdk.statistics.TrackEventListener;
import com.valsaro.im.xmppsdk.util.IMPreferencesUtil;
import com.valsaro.im.xmppsdk.util.IMUtils;
import com.valsaro.im.xmppsdk.util.MessageReceiver;
import com.orhanobut.logger.Logger;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConfig;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.EmptyResultIQ;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.SimpleIQ;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.UnparsedIQ;
import org.jivesoftware.smack.sasl.SASLError;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.sasl.packet.SaslStreamElements;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;

/**
 * imXmpp 发送Xmlm,建立链接,断开链接,重连
 */
public class BXmppManager {

    private static final String XMPP_VERSION = "3.0";

    private static Handler mainHandler = new Handler();

    public static final String SOURCE_MINEBEX = "abb";
    public static final String SOURCE_WESHOP = "axd";

    private Context mContext;
    ////////////////////// 数据变量 //////////////////////
    private String mPushToken;
    private LocalBroadcastManager lbm;
    private String mDeviceId;
    private String mUid;
    private String mToken;
    private XMPPTCPConnection connection;

    /**
     * DOMAIN is used both as the XMPP domain of the connection and to build JIDs as uid@DOMAIN;
     * SERVER is only the TCP host.
     */
    private String DOMAIN = "im.example";
    private String SERVER = "192.168.121.205";
    /**
     * -1 keeps Smack's default port, because openConnection only applies values from 1 to 65535.
     */
    private int port = -1;
    private final String TESTSERVER = "172.16.3.54";

    ///接收超时时间 包含连接超时
    private int timeOut = 5 * 1000;
    //重连间隔时间
    private int reconnectTime = 2 * 1000;
    private Callback callback;
    //心跳间隔时间 2min
    private int timerBeat = 120 * 1000;
    //最大重连次数
    private int reconnectLimit = 7;
    /**
     * Counts scheduled reconnects since the last successful connected() callback, which resets it
     * to 0.
     */
    private int reconnectCounter;

    //登陆的Resource
    private String resorce = "abb";

    /**
     * A new factory only takes effect on the next connect attempt, because mTrackEventListener is
     * created once per innerConnect.
     */
    public void setTrackEventListenerFactory(TrackEventListener.Factory mTrackEventListenerFactory) {
        this.mTrackEventListenerFactory = mTrackEventListenerFactory;
    }

    private TrackEventListener.Factory mTrackEventListenerFactory;
    /**
     * Null until the first connect attempt gets past the early return in innerConnect, which is
     * why every use checks for null.
     */
    private TrackEventListener mTrackEventListener;

    /**
     * Created lazily; the copy-on-write list lets listener threads iterate while another thread
     * adds a listener.
     */
    private List<StanzaReceiveListener> mStanzaReceiveListenerList;
    private MessageReceiver mMessageListener;

    private static BXmppManager _INSTANCE;

    private final String TAG = "IM XmppManger";

    /**
     * Keeps the application context rather than the passed one; the broadcast manager is fetched
     * from the passed context.
     */
    public BXmppManager(Context context, TrackEventListener.Factory factory) {
        mContext = context.getApplicationContext();
        lbm = LocalBroadcastManager.getInstance(context);
        mTrackEventListenerFactory = factory;
    }

    public BXmppManager(Context context) {
        // The default factory returns TrackEventListener.NONE, so after the first connect attempt
        // tracking calls go to that object instead of being skipped.
        this(context, new TrackEventListener.Factory() {
            @Override
            public TrackEventListener create() {
                return TrackEventListener.NONE;
            }
        });
    }
    /////////////////////////////// 静态方法 /////////////////////////////

    public synchronized static BXmppManager getInstance(Context context) {
        // Only the first caller's context is used; later calls return the existing instance
        // whatever context they pass.
        if (_INSTANCE == null) {
            _INSTANCE = new BXmppManager(context);
        }
        return _INSTANCE;
    }

    /////////////////////////////// 公共方法 /////////////////////////////

    /**
     * 设置回调 链接状态回调
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * 设置消息回调
     */
    public void setMessageListener(MessageReceiver listener) {
        this.mMessageListener = listener;
    }

    public void removeMessageListener() {
        mMessageListener = null;
    }

    /**
     * Each listener receives both Message and IQ stanzas; adding the same listener twice makes it
     * receive every stanza twice.
     */
    public synchronized void addIQReceiveListener(StanzaReceiveListener iqReceiveListener) {
        if (mStanzaReceiveListenerList == null) {
            mStanzaReceiveListenerList = new CopyOnWriteArrayList<>();
        }
        mStanzaReceiveListenerList.add(iqReceiveListener);
    }

    ////////////////////// 全局配置设置 //////////////////////

    public void setDomain(String domain) {
        DOMAIN = domain;
    }

    public void setServerName(String server) {
        SERVER = server;
    }

    public void setPort(int port){
        this.port = port;
    }

    public void setResorce(String resorce) {
        this.resorce = resorce;
    }

    public void setTimeOut(int timeOut) {
        // Example: with reconnectTime 2000, setTimeOut(2000) is ignored while setTimeOut(3000) is
        // stored.
        if (timeOut <= reconnectTime) return;
        this.timeOut = timeOut;
    }

    public void setReconnectTime(int reconnectTime) {
        this.reconnectTime = reconnectTime;
    }

    //////////////////////////// 消息交互调用 ///////////////////////////////////

    /**
     * 是否与服务器连接可用
     */
    public boolean isAuthenticated() {
        // Reports true only when the socket is connected and SASL login has completed; any
        // exception from the connection counts as false.
        try {
            if (connection != null) {
                return connection.isConnected() && connection.isAuthenticated();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 发送消息
     */
    public void sendMessage(ChatMessage chatMessage) {

        Message message = null;
        //retry发消息
        if (chatMessage.getXml() != null) {
            message = IMXmlParseHelper.parseXmlToMessage(chatMessage.getXml());
        } else {
            message = ChatMessage.toMessage(chatMessage);
            message.setTo(chatMessage.getTo() + "@" + DOMAIN);
        }


        // When not authenticated the message is dropped without queuing or error, and send
        // failures are only printed.
        if (isAuthenticated()) {
            if (mTrackEventListener != null) {
                mTrackEventListener.sendMsgStart(chatMessage);
            }
            try {
                connection.sendStanza(message);
                Logger.t(TAG).d(message.toXML().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public void sendIQ(final IQ iq) {
        // Unlike sendMessage, this only checks that a connection object exists, not that it is
        // connected or authenticated.
        if (connection != null) {
            if (mTrackEventListener != null) {
                mTrackEventListener.sendIQStart(iq);
            }
            Logger.t(TAG).d("发送IQ 消息：id: " + iq.getStanzaId() + "\n xml:" + iq.toXML());
            try {
                connection.sendStanza(iq);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void sendReceipt(final String msgId) {

        // 转义id, 防止拼接进xml时被注入
        final String escapedId = msgId == null ? null : msgId.replace("&", "&amp;")
                .replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
        Message message = new Message();
        // The extension writes its raw XML; the empty namespace means no xmlns is added by this
        // element.
        message.addExtension(new ExtensionElement() {
            @Override
            public CharSequence toXML() {
                String body = "<received id=\"" + escapedId + "\"/>";
                return body;
            }

            @Override
            public String getElementName() {
                return "received";
            }

            @Override
            public String getNamespace() {
                return "";
            }
        });

        try {
            connection.sendStanza(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /////////////////////////// 登陆登出/////////////////////////////////

    /**
     * 登陆 内部连接接口。 相比较connect() 多了一层 token的处理
     */
    public synchronized void login(String uid, String token, String pushToken, String deviceId, long timeOff) {
        // Stores the credentials in memory so connectSync can reuse them for later reconnects.
        mUid = uid;
        mToken = token;
        mPushToken = pushToken;
        mDeviceId = deviceId;

        IMUtils.setTimeOff(timeOff);
        IMPreferencesUtil.putString(mContext,"im_session_uid" , mUid);
        IMPreferencesUtil.putString(mContext,"im_session_ipToken" , mToken);
        // An empty push token leaves any push token saved earlier in preferences untouched.
        if (!TextUtils.isEmpty(mPushToken)) {
            IMPreferencesUtil.putString(mContext,"im_session_pushToken" , mPushToken);
        }
        IMPreferencesUtil.putString(mContext,"im_session_deviceId" , mDeviceId);
        sendBroadcast("IM_logining");
        // Runs the connect and login on the calling thread and blocks until they finish or fail.
        connect(uid, mToken, pushToken, deviceId);
    }


    /**
     * 登出
     */
    public void logout() {
        //状态为登出时 取消token
        mUid = null;
        // Clearing the credentials before disconnecting means any connectSync that still runs
        // would use null values; the saved preferences are left as they are.
        mToken = null;
        mPushToken = null;
        mDeviceId = null;
        disConnect();
    }


    /**
     * 外部连接接口。
     */
    public void connect(String uid, String token, String token1, String deviceId) {
        innerConnect(uid, token, token1, deviceId);
    }

    /**
     * 断开服务器
     */
    public boolean disConnect() {
        try {
            // Cancelling a pending reconnect first stops a scheduled connectRunnable from
            // reopening the connection just closed.
            stopReconnectionTask();
            if (connection != null) {
                // The listeners are still registered during disconnect, so any close callback it
                // raises still reaches connectionListener.
                connection.disconnect();
                connection.removeConnectionListener(connectionListener);
                connection.removeAsyncStanzaListener(messageListener);
                connection.removeAsyncStanzaListener(IQParketListener);
                connection = null;
            }
            // Returns true also when there was no connection to close.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Order per message: tracker, every StanzaReceiveListener, then handling by type.
     */
    private StanzaListener messageListener = new StanzaListener() {
        @Override
        public void processStanza(final Stanza packet) throws SmackException.NotConnectedException {
            if (mTrackEventListener != null) {
                mTrackEventListener.receiveStanzaEnd(packet);
            }

            if (packet instanceof Message) {
                if (mStanzaReceiveListenerList != null) {
                    for (StanzaReceiveListener stanzaReceiveListener : mStanzaReceiveListenerList) {
                        stanzaReceiveListener.receive(packet);
                    }
                }

                Message messsage = (Message) packet;
                Logger.t(TAG).d("receive message:"+messsage.toXML().toString());

                Message.Type type = messsage.getType();

                // Headlines are posted to EventBus only when IMEvent.sIsSendEvent is set and
                // parsing gives a result, and they are never acknowledged with a receipt.
                if (type == Message.Type.headline) {
                    if (IMEvent.sIsSendEvent) {
                        Headline headline = IMXmlParseHelper.parseHeadline(messsage);
                        if (headline != null) {
                            EventBus.getDefault().post(new IMEvent(2, headline));
                        }
                    }

                    if (mMessageListener != null) {
                        mMessageListener.messageArrive(messsage);
                    }
                    return;
                }

                // Error messages stop here, after the StanzaReceiveListeners have already seen
                // them.
                if (type == Message.Type.error) {
                    return;
                }

                if (mMessageListener != null) {
                    mMessageListener.messageArrive(messsage);
                    // A receipt is sent only for chat or groupchat messages with a body, and only
                    // when a message receiver is set, since this check sits inside that branch.
                    if ((type == Message.Type.chat || type == Message.Type.groupchat) && messsage.getBody() != null) {
                        sendReceipt(messsage.getStanzaId());
                    }
                }
            }
        }
    };

    /**
     * Error IQs are only logged and get or set IQs only reach the StanzaReceiveListeners; result
     * IQs are handled by their concrete class below.
     */
    private StanzaListener IQParketListener = new StanzaListener() {
        @Override
        public void processStanza(final Stanza packet) throws SmackException.NotConnectedException {
            if (mTrackEventListener != null) {
                mTrackEventListener.receiveStanzaEnd(packet);
            }

            if (packet instanceof IQ) {
                Log.d("IM", "收到IQ消息");

                if (mStanzaReceiveListenerList != null) {
                    for (StanzaReceiveListener stanzaReceiveListener : mStanzaReceiveListenerList) {
                        stanzaReceiveListener.receive(packet);
                    }
                }

                IQ iq = (IQ) packet;

                IQ.Type iqType = iq.getType();
                if (iqType == IQ.Type.error) {
                    Log.e("IQ", "IQ 请求失败");
                } else if (iqType == IQ.Type.result) {
                    try {
                        Log.d("IM " + getClass().getName(), "处理IQ消息");
                        // Unparsed results carry their child XML as text, which is passed to
                        // IQReceiverManagner with the IQ.
                        if (packet instanceof UnparsedIQ) {
                            UnparsedIQ unparsedIQ = (UnparsedIQ) packet;
                            String xml = unparsedIQ.getContent().toString();
                            Log.d("IM " + getClass().getName(), "处理IQ消息 UnparseIQ:" + xml);
                            IQReceiverManagner.onReceive(iq, xml);
                        } else if (packet instanceof Bind) {
                            Log.d("IM " + getClass().getName(), "处理IQ消息 Bind:" + packet.toString());
                            if (mTrackEventListener != null) {
                                mTrackEventListener.receiveBindMsg((Bind) packet);
                            }
                        } else if (packet instanceof SimpleIQ) {
                            Log.d("IM " + getClass().getName(), "处理IQ消息 SimpleIQ:" + packet.toString());
                        } else if (packet instanceof EmptyResultIQ) {
                            Log.d("IM " + getClass().getName(), "处理IQ消息 EmptyResultIQ:" + packet.toString());
                        }


                    } catch (Exception e) {
                        Log.e("IM", "processPacket Exception IQ:"+e.getMessage());
                        e.printStackTrace();
                    }
                }
            }


        }
    };

    private ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void connected(XMPPConnection connection) {
            if (mTrackEventListener != null) {
                mTrackEventListener.connected(connection);
            }
            // A successful connection cancels any pending reconnect and resets the retry budget
            // for the next failure.
            stopReconnectionTask();
            sendBroadcast("IM_onconnect");
            reconnectCounter = 0;
            Log.d(TAG, "connected");
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            if (mTrackEventListener != null) {
                mTrackEventListener.authenticated(connection, resumed);
            }

            // Starts the heartbeat immediately after login; pongRunnable then reschedules itself.
            XmppThread.getInstance().getHandler().post(pongRunnable);
            sendBroadcast("IM_authenticated");
            Log.d(TAG, "authenticated");

        }

        @Override
        public void connectionClosed() {
            if (mTrackEventListener != null) {
                mTrackEventListener.connectionClosed();
            }

            //清除心跳
            XmppThread.getInstance().getHandler().removeCallbacks(pongRunnable);
            sendBroadcast("IM_disconnect");
            Log.d(TAG, "connectionClosed");

        }

        @Override
        public void connectionClosedOnError(Exception e) {
            if (mTrackEventListener != null) {
                mTrackEventListener.connectionClosedOnError(e);
            }
            //清除心跳
            XmppThread.getInstance().getHandler().removeCallbacks(pongRunnable);
            sendBroadcast("IM_disconnect_error");
            Log.d(TAG, "connectionClosedOnError");
            Log.d(TAG, "e:" + e.getMessage() + "; " + e.toString());

            // Only an error close triggers a reconnect; a normal close, such as from disConnect,
            // does not.
            reconnect();

        }

        @Override
        public void reconnectionSuccessful() {
            if (mTrackEventListener != null) {
                mTrackEventListener.reconnectionSuccessful();
            }
            Log.d(TAG, "reconnectionSuccessful");
        }

        @Override
        public void reconnectingIn(int i) {
            if (mTrackEventListener != null) {
                mTrackEventListener.reconnectingIn(i);
            }
            Log.d(TAG, "reconnectingIn: " + i);

        }

        @Override
        public void reconnectionFailed(Exception e) {
            if (mTrackEventListener != null) {
                mTrackEventListener.reconnectionFailed(e);
            }
            Log.d(TAG, "reconnectionFailed: ");
        }
    };

    /**
     * Runs on the XmppThread handler, so the blocking connect and login of a retry happen on that
     * thread with the stored credentials.
     */
    private Runnable connectRunnable = new Runnable() {
        @Override
        public void run() {
            //重新登录
            sendBroadcast("IM_reconnectiong");
            connectSync();
        }
    };

    /**
     * 重连
     */
    private synchronized void reconnect() {
        Log.d(TAG, "try reconnect");
        // Closes and unregisters the failed connection first; this also cancels any
        // connectRunnable still pending before a new one is posted.
        disConnect();

        // Example with reconnectLimit 7: counter values 0 to 6 each schedule one retry after
        // reconnectTime, and once it reaches 7 further failures only disconnect until connected()
        // resets it.
        if (reconnectCounter < reconnectLimit) {
            Log.d(TAG, "reconnectCounter:" + reconnectCounter);
            reconnectCounter++;
            XmppThread.getInstance().getHandler().removeCallbacks(connectRunnable);
            XmppThread.getInstance().getHandler().postDelayed(connectRunnable, reconnectTime);
        }
    }

    /**
     * 同步方式 开始链接
     */
    private void connectSync() {
        innerConnect(mUid, mToken, mPushToken, mDeviceId);
    }

    private synchronized void startReconnectionTask() {
    }

    private synchronized void stopReconnectionTask() {
        // Cancels only a retry not yet started; one already running connectSync continues.
        XmppThread.getInstance().getHandler().removeCallbacks(connectRunnable);
    }

    /**
     * LocalBroadcastManager delivers the action-only intent to receivers in this process.
     */
    private void sendBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        lbm.sendBroadcast(intent);
        Log.i(TAG, "发送连线事件广播 " + action);
    }

    private void sendBroadcast(String action, String content) {
        Intent intent = new Intent();
        intent.setAction(action);
        // The content travels under the extra key "IM_key_headline_content".
        intent.putExtra("IM_key_headline_content", content);
        lbm.sendBroadcast(intent);
        Log.i(TAG, "发送连线事件广播 " + action+"cotent:"+content);
    }

    private Runnable pongRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("IM", "破~噶~");
            try {
                // Pings the server of the current connection field, so after disConnect sets it to
                // null this call fails.
                PingManager.getInstanceFor(connection).pingMyServer(false);
                // Rescheduling happens only after the ping call returns without throwing; an
                // exception stops the heartbeat until the next authenticated callback.
                XmppThread.getInstance().getHandler().postDelayed(this, timerBeat);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.t(TAG).e(e.getMessage());
            }
        }
    };


    /**
     * 此方法不对外暴露
     */
    private synchronized void innerConnect(final String uid, final String token, String pushToken, String deviceId) {
        try {
            if (connection != null) {//connection是否可用
                if (connection.isConnected() && connection.isAuthenticated()) {
                    if (connection.getUser().equals(uid + "@" + DOMAIN + "/" + resorce)) {
                        if (callback != null) {
                            callback.notifyConnectStateChange(true);
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An exception while inspecting the old connection aborts the attempt without
            // connecting or retrying.
            return;
        }

        mTrackEventListener = mTrackEventListenerFactory.create();
        try {
            openConnection(uid, token, pushToken, deviceId);
        } catch (Exception ex) {
            if (mTrackEventListener != null) {
                mTrackEventListener.connectFailure(ex);
            }
            // Authentication failures are not retried; only not_authorized, credentials_expired
            // and invalid_authzid produce the bad-token broadcast, and other SASL errors are only
            // printed.
            if (ex instanceof SASLErrorException) {
                SaslStreamElements.SASLFailure saslFailure = ((SASLErrorException) ex).getSASLFailure();
                if (saslFailure != null) {
                    SASLError error = saslFailure.getSASLError();
                    if (SASLError.not_authorized.equals(error)
                            || SASLError.credentials_expired.equals(error)
                            || SASLError.invalid_authzid.equals(error)) {
                        //窗口期token验证错误
                        sendBroadcast("IM_badToken");
                    }
                }
            } else {
                // Every other failure, including timeouts and I/O errors, goes through reconnect
                // and so counts against reconnectLimit.
                reconnect();
            }
            ex.printStackTrace();
        }
    }

    private void openConnection(final String uid, String token, String pushToken, String deviceId) throws IOException,
            XMPPException,
            SmackException,
            NullPointerException,
            InterruptedException {

        XMPPConfig.optimizeForMobile = true;
        XMPPConfig.autoInitCompression = true;

        // Closing the previous connection first keeps one connection at a time and stops its
        // listeners from firing alongside the new ones.
        disConnect();

        Logger.t(TAG).i("IM登陆中..." + " uid:" + mUid + " deviceId:" + deviceId + " server:" + SERVER);
        // Served Smack 4.2 has no stream fields for the push token, device id and protocol version
        // (pushToken, deviceId, XMPP_VERSION) that a customised build sent; the login goes without them.
        XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder()
                .setResource(resorce)
                .setDebuggerEnabled(true)
                .setHost(SERVER)
                .setUsernameAndPassword(uid, token)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setXmppDomain(DOMAIN)
                .setSendPresence(true)
                .setCompressionEnabled(false);
        // Example: port 5222 is applied, while -1, 0 or 70000 leave the builder's default port.
        if (port > 0 && port <= 65535) {
            builder.setPort(port);
        }
        XMPPTCPConnectionConfiguration config = builder.build();


        // The field is set before connect, so if connect or login throws it still holds this
        // unauthenticated connection until the next disConnect.
        connection = new XMPPTCPConnection(config);
        connection.setPacketReplyTimeout(timeOut);
        //添加监听
        connection.addConnectionListener(connectionListener);
        connection.addAsyncStanzaListener(messageListener, StanzaTypeFilter.MESSAGE);
        connection.addAsyncStanzaListener(IQParketListener, StanzaTypeFilter.IQ);

        // Automatic receipts are off, so the only receipts sent are the ones sendReceipt builds in
        // messageListener.
        DeliveryReceiptManager.getInstanceFor(connection).setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.disabled);

        if (mTrackEventListener != null) {
            mTrackEventListener.connectStart(uid, token, pushToken, deviceId);
        }
        //连接服务器
        connection.connect();
        //登录
        connection.login();

    }

    /**
     * Only returns the constant; connections use SERVER, so a caller must pass this to
     * setServerName to use it.
     */
    public String getTestServer(){
        return TESTSERVER;
    }

}
