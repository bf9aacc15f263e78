/*
 * Connection-event listener that records connection and per-request timing into an XmppTrack and
 * passes IQ send and receive times to ImTimeTracker. Connection callbacks stamp times and close
 * details on the track. sendIQStart opens an RT entry keyed by stanza id for each XmppRequestIQ,
 * and receiveStanzaEnd closes it. The report is written to the MsgChannelInfo logger and cleared
 * when the connection closes, with or without error, and after every fifth received stanza that
 * has an id.
 */
package com.valsaro.minebex.msgchannel.monitor;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.minebex.log.LogFactory;
import com.valsaro.minebex.msgchannel.http.HttpRequestInfo;
import com.valsaro.minebex.msgchannel.http.XmppRequestIQ;
import com.valsaro.im.xmppsdk.bean.ChatMessage;
import com.valsaro.im.xmppsdk.statistics.RT;
import com.valsaro.im.xmppsdk.statistics.TrackEventListener;
import com.valsaro.im.xmppsdk.statistics.XmppTrack;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Bind;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;

/**
 * 该类适用于 1、监听IM各种状态 2、记录IM各种数据供埋点使用
 * 根据 XmppTrack 提供的处理方法负责http数据和埋点参数的收集
 */

public final class XmppTrackListener extends TrackEventListener {
    public static final String TAG = "XmppTrackEventListener";

    /**
     * Number of received stanzas with an id that triggers a report flush.
     */
    private static final int FLUSH_THRESHOLD = 5;

    /**
     * Each create call builds a new listener, and each listener has its own XmppTrack.
     */
    public static final Factory FACTORY = new Factory() {
        @Override
        public TrackEventListener create() {
            return new XmppTrackListener();
        }
    };

    /**
     * Static, so every listener instance shares the count, while each instance flushes only its
     * own track.
     */
    private static AtomicInteger receivedCount = new AtomicInteger(0);

    private XmppTrack track;

    public XmppTrackListener() {
        track = new XmppTrack();
    }

    @Override
    public void connectStart(String userName, String token, String pushToken, String deviceId) {
        super.connectStart(userName, token, pushToken, deviceId);
        // The token and push token are masked so their values do not appear in this log line.
        Log.d(TAG, "connectStart() ------ userName:" + userName + "; token:***; pushToken:***; deviceId:" + deviceId);
        track.connStartTime = System.nanoTime();
    }

    @Override
    public void connectFailure(Exception exception) {
        super.connectFailure(exception);
        Log.d(TAG, "connectFailure() -----  exception:" + exception.getMessage());
        if(exception!=null){
            // Message and cause are joined into one string, for example "timeout; null" when there
            // is no cause.
            track.closeException = exception.getMessage() + "; " + exception.getCause();
        }
        // Sets closeReason to 1, distinct from the 0 that connectionClosed writes.
        track.closeReason = 1;
    }

    @Override
    public void receiveBindMsg(Bind bind) {
        super.receiveBindMsg(bind);
        Log.d(TAG, "receiveBindMsg() --------- bind:" + bind.toString());
       // A new id is generated on every bind, so a reconnection that binds again gets a different
       // xmppId.
       track.xmppId = UUID.randomUUID().toString();
    }

    @Override
    public void connected(XMPPConnection connection) {
        super.connected(connection);
        Log.d(TAG, "connected() --------");
        track.connectedTime = System.nanoTime();
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        super.authenticated(connection, resumed);
        Log.d(TAG, "authenticated() ---------- ");
        track.authEndTime = System.nanoTime();
    }

    @Override
    public void connectionClosed() {
        super.connectionClosed();
        Log.d(TAG, "connectionClosed() ------------- ");
        track.closeReason = 0;
        track.connClosedTime = System.nanoTime();
        // The report is written before the track's RT entries are cleared, so the requests of this
        // connection are included.
        flushReport();
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        super.connectionClosedOnError(e);
        Log.d(TAG, "connectionClosedOnError() ----------- ");
        if(e!=null){
            track.closeException = e.getMessage() + "; " + e.getCause();
        }
       // Records the exception and flushes as on a normal close, but without stamping
       // connClosedTime.
       flushReport();
    }

    @Override
    public void reconnectionSuccessful() {
        super.reconnectionSuccessful();
        Log.d(TAG, "reconnectionSuccessful() ---------");
    }

    @Override
    public void reconnectingIn(int seconds) {
        super.reconnectingIn(seconds);
        Log.d(TAG, "reconnectingIn() -------------");
    }

    @Override
    public void reconnectionFailed(Exception e) {
        super.reconnectionFailed(e);
        Log.d(TAG, "reconnectionFailed() ---------");
    }

    @Override
    public void sendIQStart(IQ iq) {
        Log.d("IMTime", "sendIQStart send start time:"+System.nanoTime()+"; id:"+iq.getStanzaId());
        // Marked for every IQ, before the type check, so ImTimeTracker records the send time for
        // any IQ whose id it has begun tracking.
        ImTimeTracker.getInstance().markSent(iq.getStanzaId(), System.nanoTime());
        super.sendIQStart(iq);
        if(iq != null){
            try {
                if(iq instanceof XmppRequestIQ){
                    Log.d(TAG, "sendIQStart() ------------- iq:"+iq.toString());

                    RT rt = new RT();
                    HttpRequestInfo xmppRequest = ((XmppRequestIQ) iq).getHttpRequest();
                    if(xmppRequest != null) {
                        JSONObject header = xmppRequest.getHeader();
                        if(header != null){
                            // The RT method name comes from the X-API-Method header; with no
                            // request or header it stays unset.
                            rt.setMethod(header.getString("X-API-Method"));
                        }
                    }
                    rt.setRtId(iq.getStanzaId());
                    rt.setStartTime(System.nanoTime());
                    // Keyed by stanza id, which for XmppRequestIQ equals the request id, so the
                    // response stanza with the same id finds this entry.
                    track.putRt(iq.getStanzaId(), rt);
                }
            } catch (Exception e) {
                // Tracking errors are printed and swallowed so they do not stop the send.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void sendMsgStart(ChatMessage msg) {
        super.sendMsgStart(msg);
        Log.d(TAG, "sendMsgStart() ------------");
    }

    @Override
    public void receiveStanzaEnd(Stanza stanza) {
        Log.d("IMTime", "receiveStanzaEnd receive start time:"+System.nanoTime()+"; id:"+stanza.getStanzaId());
        ImTimeTracker.getInstance().markReceived(stanza.getStanzaId(), System.nanoTime());
        super.receiveStanzaEnd(stanza);
        Log.d(TAG, "receiveStanzaEnd() ------------- ");
        if(stanza != null){
            try {
                String id = stanza.getStanzaId();
                // Stanzas without an id are neither matched nor counted toward a flush.
                if(id != null && !"".equals(id)) {
                    RT rt = track.getRt(id);
                    if(rt!=null){
                        rt.setEndTime(System.nanoTime());
                    }
                    // Every stanza with an id counts, matched or not; the fifth one triggers a
                    // flush and the count restarts at 0. For example, four IQ responses followed
                    // by a message with an id flush on the message.
                    if (receivedCount.incrementAndGet() >= FLUSH_THRESHOLD) {
                        flushReport();
                    }
                }
                if(stanza instanceof Message){
                    Log.d(TAG, "receive Msg:"+stanza.toString());
                }else if(stanza instanceof IQ){
                    Log.d(TAG, "receive IQ:"+stanza.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 输出日志或者上报
     */
    private void flushReport() {
        // Written at debug level; afterwards the RT map and the shared counter are reset so the
        // next report starts empty.
        LogFactory.getLogger("MsgChannelInfo").debug(track.formatReportStr());
        track.clearRtMap();
        receivedCount.set(0);
    }
}
