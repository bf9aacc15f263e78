/*
 * Collects per-call timings and connection details from OkHttp's event callbacks into a
 * NetRequestInfo, then reports them through NetLog when the call ends or fails. FACTORY hands out
 * listeners from a shared static pool, so each instance and its netInfo are reused across many
 * calls. callEnd and callFailed are the only paths that reset netInfo and put the listener back
 * into the pool. Each timed callback stamps System.nanoTime() into a matching netInfo field, and
 * each logged duration is end minus start divided by NANOS_PER_MILLI. A finished call clears
 * NetStatusManager's error count, while a failed call raises it and copies its status.
 */
package com.valsaro.minebex.netlibrary.statistics;

import android.text.TextUtils;

import com.valsaro.minebex.netlibrary.statistics.utils.ObjectPool;
import com.valsaro.minebex.netlibrary.statistics.utils.PoolEntry;
import com.valsaro.minebex.netlibrary.status.NetStatusManager;
import com.valsaro.minebex.netlibrary.utils.LogUtil;
import com.valsaro.minebex.netlibrary.utils.NetLog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 获取网络请求连接情况
 */
public class StatisticsEventListener extends EventListener {
    public static final String TAG = "SEventListener";
    private static final long NANOS_PER_MILLI = 1000000L;
    /**
     * Set once from the pool's counter and kept for the pooled instance's whole life, so log lines
     * from different calls on the same listener share one id.
     */
    public long requestId;
    /**
     * One record per listener, reused for every call this instance serves; it is only zeroed by
     * reset() at the end of a call.
     */
    private NetRequestInfo netInfo = new NetRequestInfo();

    /**
     * 错误类型
     */
    private static final int ERR_SSL_HANDSHAKE = 10;
    /**
     * Codes 10 to 15 are what classifyError writes into errorCode; 0 is returned only for a null
     * exception.
     */
    private static final int ERR_UNKNOWN_HOST = 11;
    private static final int ERR_CONNECT = 12;
    private static final int ERR_SOCKET_TIMEOUT = 13;
    private static final int ERR_NO_ROUTE = 14;
    private static final int ERR_OTHER = 15;  // 其他

    private long lastEventTime = 0;
    private static AtomicLong idCounter = new AtomicLong(0);
    public StatisticsEventListener(long id){
        requestId = id;
    }


    /**
     * Each listener the pool creates gets the next value of nextId, which starts at 0 and is
     * incremented first, so the first listener has id 1, the next 2, and so on.
     */
    private static ObjectPool<StatisticsEventListener> eventPool = new ObjectPool<StatisticsEventListener>() {

        final AtomicLong nextId = new AtomicLong(0);

        @Override
        public PoolEntry<StatisticsEventListener> createPoolOjb() {
            long id = nextId.incrementAndGet();
            return new PoolEntry<StatisticsEventListener>(new StatisticsEventListener(id));
        }
    };

    /**
     * When the pool yields no listener, the call gets EventListener.NONE and is neither timed nor
     * reported.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory(){

        @Override
        public EventListener create(Call call) {
            StatisticsEventListener listener = eventPool.getFreeObj();
            if(listener!=null){
                return listener;
            }else{
                return EventListener.NONE;
            }
        }
    };

    @Override
    public void callStart(Call call) {
        String url = "";
        if(call!=null && call.request()!=null && call.request().url()!=null){
            url = call.request().url().toString();
        }
        LogUtil.log(TAG,"id:" + requestId + "; callStart; url:" + url);
        // callStartTime anchors the total "time" figure computed at callEnd or callFailed.
        lastEventTime = System.nanoTime();
        netInfo.callStartTime = lastEventTime;
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        LogUtil.log(TAG,"id:" + requestId + "; dnsStart");
        lastEventTime = System.nanoTime();
        netInfo.dnsStartTime = lastEventTime;
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        lastEventTime = System.nanoTime();
        netInfo.dnsEndTime = lastEventTime;
        // Integer division truncates: 45,000,000 ns logs as 45 ms, while 999,999 ns logs as 0.
        LogUtil.log(TAG,"id:" + requestId + "; dnsEnd; dns time:" + (netInfo.dnsEndTime - netInfo.dnsStartTime)/NANOS_PER_MILLI);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        LogUtil.log(TAG,"id:" + requestId + "; connectStart");
        lastEventTime = System.nanoTime();
        netInfo.connectStartTime = lastEventTime;
    }

    @Override
    public void secureConnectStart(Call call) {
        LogUtil.log(TAG,"id:" + requestId + "; secureConnectStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        LogUtil.log(TAG,"id:" + requestId + "; secureConnectEnd");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        lastEventTime = System.nanoTime();
        netInfo.connectEndTime = lastEventTime;
        LogUtil.log(TAG,"id:" + requestId + "; connectEnd: conn time:" + (netInfo.connectEndTime - netInfo.connectStartTime)/NANOS_PER_MILLI);
        if(protocol!=null){
            netInfo.httpVersion = protocol.name();
        }
        // Only a DIRECT proxy counts as a direct connection (1); a null proxy, or an HTTP or SOCKS
        // proxy, gives 0.
        if(proxy != null && proxy.type() == Proxy.Type.DIRECT){
            netInfo.directConnection = 1;
        }else{
            netInfo.directConnection = 0;
        }
        if (inetSocketAddress != null && inetSocketAddress.getAddress() != null) {
            netInfo.ip = inetSocketAddress.getAddress().getHostAddress();
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // A failed attempt is stamped the same way as connectEnd, so conn_time still covers it. A
        // later attempt's connectStart and connectEnd overwrite these values.
        lastEventTime = System.nanoTime();
        netInfo.connectEndTime = lastEventTime;
        LogUtil.log(TAG,"id:" + requestId + "; connectFailed: conn time:" + (netInfo.connectEndTime - netInfo.connectStartTime)/NANOS_PER_MILLI);
        if(protocol!=null){
            netInfo.httpVersion = protocol.name();
        }
        if(proxy != null && proxy.type() == Proxy.Type.DIRECT){
            netInfo.directConnection = 1;
        }else{
            netInfo.directConnection = 0;
        }
        if (inetSocketAddress != null && inetSocketAddress.getAddress() != null) {
            netInfo.ip = inetSocketAddress.getAddress().getHostAddress();
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        // Also fires when a pooled connection is reused and no connect events occur, so
        // httpVersion and ip get filled in here even in that case.
        LogUtil.log(TAG,"id:" + requestId + "; connectionAcquired");
        if(connection!=null){
            if(connection.protocol() != null){
                netInfo.httpVersion = connection.protocol().name();
            }
            if (connection.socket() != null && connection.socket().getInetAddress() != null) {
                netInfo.ip = connection.socket().getInetAddress().getHostAddress();
            }
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        LogUtil.log(TAG,"id:" + requestId + "; connectionReleased");
    }

    @Override
    public void requestHeadersStart(Call call) {
        LogUtil.log(TAG,"id:" + requestId + "; requestHeadersStart");
        lastEventTime = System.nanoTime();
        netInfo.requestHeadersStartTime = lastEventTime;
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        lastEventTime = System.nanoTime();
        netInfo.requestHeadersEndTime = lastEventTime;
        LogUtil.log(TAG,"id:" + requestId + "; requestHeadersEnd; req time:" + (netInfo.requestHeadersEndTime - netInfo.requestHeadersStartTime)/NANOS_PER_MILLI);
    }

    @Override
    public void requestBodyStart(Call call) {
        LogUtil.log(TAG,"id:" + requestId + "; requestBodyStart");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        LogUtil.log(TAG,"id:" + requestId + "; requestBodyEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        LogUtil.log(TAG,"id:" + requestId + "; responseHeadersStart");
        lastEventTime = System.nanoTime();
        netInfo.responseHeadersStartTime = lastEventTime;
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        LogUtil.log(TAG,"id:" + requestId + "; responseHeadersEnd");
        // If response headers never arrive, httpCode stays 0, and callEnd then treats the call as
        // an error.
        if(response!=null){
            netInfo.httpCode = response.code();
            if(response.request()!=null && response.request().url()!=null){
                netInfo.url = response.request().url().toString();
            }
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        LogUtil.log(TAG,"id:" + requestId + "; responseBodyStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        lastEventTime = System.nanoTime();
        netInfo.responseBodyEndTime = lastEventTime;
        // The response time spans from the start of the response headers to the end of the body,
        // so it includes header parsing as well as the body transfer.
        LogUtil.log(TAG,"id:" + requestId + "; responseBodyEnd; resp time:" + (netInfo.responseBodyEndTime - netInfo.responseHeadersStartTime)/NANOS_PER_MILLI);
    }

    @Override
    public void callEnd(Call call) {
        LogUtil.log(TAG,"id:" + requestId + "; callEnd ---------");
        lastEventTime = System.nanoTime();

        // A completed call counts as network success whatever its HTTP code, so the error count is
        // cleared even for a 500.
        NetStatusManager.getInstance().resetErrorCount();
        netInfo.netStatus = NetStatusManager.STATUS_CONNECTED;
        netInfo.callEndTime = lastEventTime;
        if(call!=null && call.request()!=null) {
            HttpUrl httpUrl = call.request().url();
            if (httpUrl != null){
                // A URL already taken from the response's request in responseHeadersEnd is kept;
                // the call's own request URL is only a fallback.
                if(TextUtils.isEmpty(netInfo.url)){
                    netInfo.url = httpUrl.toString();
                }
                netInfo.host = httpUrl.host();
            }
        }
        // Codes 1 to 399 are logged as info only when two independent draws both fall at or below
        // 0.1, which happens for roughly 1 call in 100.
        if(netInfo.httpCode != 0
                && netInfo.httpCode < 400) {
            if(Math.random() <= 0.1 && Math.random() <= 0.1) {
                NetLog.getInstance().logInfo(netInfo.toJson());
                LogUtil.log(TAG,"--------- report info network_diagnosis " + netInfo.toJson());
            }
        }else {
            // A code of 0 means no response headers were seen; it is logged with the "NetInfo"
            // tag, while 4xx and 5xx codes use the plain logError form.
            if (netInfo.httpCode == 0) {
                NetLog.getInstance().logError("NetInfo", netInfo.toJson());
            } else {
                NetLog.getInstance().logError(netInfo.toJson());
            }
            LogUtil.log(TAG," error network_diagnosis " + netInfo.toJson());
        }
        LogUtil.log(TAG, "id:" + requestId + "; callEnd; time:" + (netInfo.callEndTime - netInfo.callStartTime)/NANOS_PER_MILLI);
        LogUtil.log(TAG,"id:" + requestId + "; track:" + netInfo.toJson());
        // Resetting before setObjFree means whoever takes this listener from the pool next starts
        // with zeroed fields and never sees this call's data.
        netInfo.reset();
        eventPool.setObjFree(this);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        lastEventTime = System.nanoTime();
        // onNetworkError runs before getStatus is read below, so netStatus reflects the state that
        // includes this failure.
        NetStatusManager.getInstance().onNetworkError();
        netInfo.callEndTime = lastEventTime;
        // ioe is dereferenced here, so the call relies on OkHttp passing a non-null exception.
        netInfo.errorMessage = ioe.toString();
        netInfo.errorCode = classifyError(ioe);
        if(call!=null && call.request()!=null){
            HttpUrl httpUrl = call.request().url();
            if(httpUrl!=null) {
                if(TextUtils.isEmpty(netInfo.url)){
                    netInfo.url = httpUrl.toString();
                }
                netInfo.host = httpUrl.host();
            }
        }
        netInfo.netStatus = NetStatusManager.getInstance().getStatus();
        LogUtil.log(TAG, "id:" + requestId + "; callFailed; time:" + (netInfo.callEndTime - netInfo.callStartTime)/NANOS_PER_MILLI);
        LogUtil.log(TAG,"id:" + requestId + "; track:" + netInfo.toJson());
        // A non-zero errorCode is logged plainly; only a 0 code uses the "NetInfo" tag.
        if(shouldReport(netInfo)){
            if(netInfo.errorCode!=0){
                NetLog.getInstance().logError(netInfo.toJson());
            }else{
                NetLog.getInstance().logError("NetInfo", netInfo.toJson());
            }
        }
        netInfo.reset();
        eventPool.setObjFree(this);
    }



    /**
     * 获取error code
     */
    private int classifyError(IOException ioe) {
        // The first matching type wins. For example, an UnknownHostException gives 11, and an
        // unrelated IOException such as EOFException falls through to 15.
        if (ioe == null) {
            return 0;
        }
        if (ioe instanceof SSLHandshakeException) {
            return ERR_SSL_HANDSHAKE;
        } else if (ioe instanceof UnknownHostException) {
            return ERR_UNKNOWN_HOST;
        } else if (ioe instanceof ConnectException) {
            return ERR_CONNECT;
        } else if (ioe instanceof SocketTimeoutException) {
            return ERR_SOCKET_TIMEOUT;
        } else if (ioe instanceof NoRouteToHostException) {
            return ERR_NO_ROUTE;
        }
        return ERR_OTHER;
    }


    /**
     * 判断是否需要上报
     */
    private boolean shouldReport(NetRequestInfo netInfo){
        // Only status values 10, 11 and 12 can suppress a report, and only when NetStatusManager
        // is disabled; every other status always reports.
        if(netInfo.netStatus == NetStatusManager.STATUS_DISCONNECTED || netInfo.netStatus == NetStatusManager.STATUS_ERROR_CHECKING || netInfo.netStatus == NetStatusManager.STATUS_FAILED){
            if(!NetStatusManager.getInstance().isEnabled()) {
                return false;
            }
        }
        return true;
    }



}
