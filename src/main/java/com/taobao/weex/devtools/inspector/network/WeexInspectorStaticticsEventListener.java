/*
 * Records timing, connection and error details of each OkHttp call into a NetRequestInfo and
 * mirrors the call's request, response headers, body size and completion to the Weex inspector's
 * network reporter. OkHttp drives the callbacks in call order: callStart creates the request id
 * that every later inspector report reads back through getId(), the dns, connect and header
 * callbacks stamp nanoTime values into track, and callEnd or callFailed logs the collected record,
 * resets it and returns this instance to the static pool. Instances come only from FACTORY, which
 * draws them from OBJ_POOL, so one listener serves many calls in turn and all per-call state lives
 * in fields that must be cleared before the instance is freed. Calls to hosts in sHostSet still
 * get statistics but are never reported to the inspector.
 */
package com.taobao.weex.devtools.inspector.network;

import android.text.TextUtils;

import com.valsaro.minebex.netlibrary.statistics.NetRequestInfo;
import com.valsaro.minebex.netlibrary.statistics.utils.ObjectPool;
import com.valsaro.minebex.netlibrary.statistics.utils.PoolEntry;
import com.valsaro.minebex.netlibrary.status.NetStatusManager;
import com.valsaro.minebex.netlibrary.utils.LogUtil;
import com.valsaro.minebex.netlibrary.utils.NetLog;
import com.taobao.weex.devtools.inspector.protocol.module.Network;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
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

import okio.Buffer;

public class WeexInspectorStaticticsEventListener extends EventListener {
    public static final String TAG = "WeexSEventListener";
    /**
     * Divisor for nanoTime differences in the log lines: 1000 * 1000 ns per millisecond, so a
     * 25,000,000 ns gap logs as 25.
     */
    private static final long TIME_UNIT = 1000 * 1000;
    /**
     * Error codes written to track.errorCode by createExceptionCode, one per exception type it
     * checks, with 15 for any other IOException.
     */
    private static final int HTTP_SSLHADNSHAKE_ERROR_CODE = 10;
    private static final int HTTP_UNKNOWHOST_ERROR_CODE = 11;
    private static final int HTTP_CONNECT_ERROR_CODE = 12;
    private static final int HTTP_SOCKETTIMEOUT_ERROR_CODE = 13;
    private static final int HTTP_NOROUTETOHOST_ERROR_CODE = 14;
    private static final int HTTP_IO_ERROR_CODE = 15;
    /**
     * Set once from the pool's counter, so it names the pooled instance in logs, not the call it
     * is serving.
     */
    public long listenerId;
    /**
     * Per-call record shared by all callbacks; it is reused across calls and only cleared by
     * track.reset() at callEnd or callFailed.
     */
    private NetRequestInfo track = new NetRequestInfo();

    private static AtomicLong sRequestCount = new AtomicLong(0);
    /**
     * Replaced with a fresh random UUID at every callStart, so all inspector reports for one call
     * carry the same id until the next call reuses this instance.
     */
    private String requestId;
    // Hosts whose calls are not reported to the inspector
    private static Set<String> sHostSet = new HashSet<>();

    static {
        sHostSet.add("c.mall.example");
        sHostSet.add("n.mall.example");
    }



    public WeexInspectorStaticticsEventListener(long id) {
        listenerId = id;
    }


    /**
     * Holds the last nanoTime taken; each callback overwrites it before copying it into the
     * matching track field.
     */
    private long flagNanos;

    /**
     * The inspector request and response objects call this lazily, so they see whatever requestId
     * holds at the time they are read.
     */
    private String getId() {

        return requestId;
    }

    /**
     * Returns false when the call, its request or its url is null, so such calls are also kept out
     * of the inspector.
     */
    private boolean isHostAvailable(Call call) {
        if (call != null && call.request() != null && call.request().url() != null) {
            return !sHostSet.contains(call.request().url().host());
        }
        return false;
    }

    @Override
    public void callStart(final Call call) {
        // A new id per call keeps this pooled instance from reporting under the previous call's
        // id.
        requestId = UUID.randomUUID().toString();
        String strUrl = "";
        if (call != null && call.request() != null && call.request().url() != null) {
            strUrl = call.request().url().toString();
            if (isHostAvailable(call)) {
                // The response id map is keyed by the http form of the url
                String mapKey = strUrl;
                if (mapKey.startsWith("https")) {
                    mapKey = mapKey.replaceFirst("https", "http");
                }
                Network.mResponseIdMap.put(mapKey, requestId);
                // The request wrapper reads the call lazily; each accessor repeats the null checks
                // and falls back to "", "GET" or 0.
                NetworkEventReporterImpl.get().requestWillBeSent(new NetworkEventReporter.InspectorRequest() {
                        @Override
                        public String url() {
                            if (call != null && call.request() != null && call.request().url() != null) {
                                return call.request().url().toString();
                            }
                            return "";
                        }

                        @Override
                        public String method() {
                            if (call != null && call.request() != null) {
                                return call.request().method();
                            }
                            return "GET";
                        }

                        @Override
                        public byte[] body() throws IOException {
                            // Returns an empty array when the request has no body, and null if
                            // writing the body into the buffer throws.
                            byte[] body = null;
                            try {
                                Buffer buffer = new Buffer();
                                if (call != null && call.request() != null && call.request().body() != null) {
                                    call.request().body().writeTo(buffer);
                                }
                                body = buffer.readByteArray();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return body;
                        }

                        @Override
                        public String id() {
                            return getId();
                        }

                        @Override
                        public String friendlyName() {
                            return "";
                        }

                        @Override
                        public Integer friendlyNameExtra() {
                            return 1;
                        }

                        @Override
                        public int headerCount() {
                            if (call != null && call.request() != null && call.request().headers() != null) {
                                return call.request().headers().size();
                            }
                            return 0;
                        }

                        @Override
                        public String headerName(int index) {
                            if (call != null && call.request() != null && call.request().headers() != null) {
                                return call.request().headers().name(index);
                            }
                            return "";
                        }

                        @Override
                        public String headerValue(int index) {
                            if (call != null && call.request() != null && call.request().headers() != null) {
                                return call.request().headers().value(index);
                            }
                            return "";
                        }

                        @Override
                        public String firstHeaderValue(String name) {
                            // Returns "" when there are no headers at all, but OkHttp's get
                            // returns null when the headers exist without the named one.
                            if (call != null && call.request() != null && call.request().headers() != null && call.request().headers().size() > 0) {
                                return call.request().headers().get(name);
                            }
                            return "";
                        }
                    }
                );
            }
        }

        LogUtil.log(TAG, "id:" + listenerId + "; callStart; url:" + strUrl);
        // Taken after the inspector report, so the recorded start time excludes the time spent
        // building that report.
        flagNanos = System.nanoTime();
        track.callStartTime = flagNanos;
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        LogUtil.log(TAG, "id:" + listenerId + "; dnsStart");
        flagNanos = System.nanoTime();
        track.dnsStartTime = flagNanos;
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        flagNanos = System.nanoTime();
        track.dnsEndTime = flagNanos;
        // Divides by TIME_UNIT, so a gap of 40,000,000 ns logs as a dns time of 40.
        LogUtil.log(TAG, "id:" + listenerId + "; dnsEnd; dns time:" + (track.dnsEndTime - track.dnsStartTime) / TIME_UNIT);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        LogUtil.log(TAG, "id:" + listenerId + "; connectStart");
        flagNanos = System.nanoTime();
        track.connectStartTime = flagNanos;
    }

    @Override
    public void secureConnectStart(Call call) {
        LogUtil.log(TAG, "id:" + listenerId + "; secureConnectStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        LogUtil.log(TAG, "id:" + listenerId + "; secureConnectEnd");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        flagNanos = System.nanoTime();
        track.connectEndTime = flagNanos;
        LogUtil.log(TAG, "id:" + listenerId + "; connectEnd: conn time:" + (track.connectEndTime - track.connectStartTime) / TIME_UNIT);
        // Kept only when OkHttp supplies a protocol, leaving any earlier value in track otherwise.
        if (protocol != null) {
            track.httpVersion = protocol.name();
        }
        // A null proxy counts as not direct, so directConnection is 1 only for an explicit DIRECT
        // proxy.
        if (proxy != null && proxy.type() == Proxy.Type.DIRECT) {
            track.directConnection = 1;
        } else {
            track.directConnection = 0;
        }

        if (inetSocketAddress != null && inetSocketAddress.getAddress() != null)
            track.ip = inetSocketAddress.getAddress().getHostAddress();
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        // Fills the same fields as connectEnd so that a failed attempt still leaves an end time,
        // protocol, proxy flag and ip in the record.
        flagNanos = System.nanoTime();
        track.connectEndTime = flagNanos;
        LogUtil.log(TAG, "id:" + listenerId + "; connectFailed: conn time:" + (track.connectEndTime - track.connectStartTime) / TIME_UNIT);
        if (protocol != null) {
            track.httpVersion = protocol.name();
        }
        if (proxy != null && proxy.type() == Proxy.Type.DIRECT) {
            track.directConnection = 1;
        } else {
            track.directConnection = 0;
        }

        if (inetSocketAddress != null && inetSocketAddress.getAddress() != null)
            track.ip = inetSocketAddress.getAddress().getHostAddress();
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        LogUtil.log(TAG, "id:" + listenerId + "; connectionAcquired");
        // Also fills protocol and ip from the acquired connection, which covers calls on pooled
        // connections where OkHttp fires no connect callbacks.
        if (connection != null) {
            if (connection.protocol() != null) {
                track.httpVersion = connection.protocol().name();
            }
            if (connection.socket() != null && connection.socket().getInetAddress() != null) {
                track.ip = connection.socket().getInetAddress().getHostAddress();
            }
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        LogUtil.log(TAG, "id:" + listenerId + "; connectionReleased");
    }

    @Override
    public void requestHeadersStart(Call call) {
        LogUtil.log(TAG, "id:" + listenerId + "; requestHeadersStart");
        flagNanos = System.nanoTime();
        track.requestHeadersStartTime = flagNanos;
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        flagNanos = System.nanoTime();
        track.requestHeadersEndTime = flagNanos;
        LogUtil.log(TAG, "id:" + listenerId + "; requestHeadersEnd; req time:" + (track.requestHeadersEndTime - track.requestHeadersStartTime) / TIME_UNIT);
    }

    @Override
    public void requestBodyStart(Call call) {
        LogUtil.log(TAG, "id:" + listenerId + "; requestBodyStart");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        LogUtil.log(TAG, "id:" + listenerId + "; requestBodyEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        LogUtil.log(TAG, "id:" + listenerId + "; responseHeadersStart");
        flagNanos = System.nanoTime();

        track.responseHeadersStartTime = flagNanos;
    }

    @Override
    public void responseHeadersEnd(final Call call, final Response response) {
        LogUtil.log(TAG, "id:" + listenerId + "; responseHeadersEnd");
        // If the response is null, httpCode stays 0 and callEnd treats the call as an error.
        if (response != null) {
            track.httpCode = response.code();
            if (response.request() != null && response.request().url() != null) {
                // The response's own request url is stored, and callEnd only falls back to the
                // call's url when this stays empty.
                track.url = response.request().url().toString();
            }
            if (isHostAvailable(call)) {
                // The response wrapper reports fixed values for connection reuse, connection id
                // and disk cache; only status, message, url and headers come from the response.
                NetworkEventReporterImpl.get().responseHeadersReceived(new NetworkEventReporter.InspectorResponse() {
                    @Override
                    public String requestId() {
                        return getId();
                    }

                    @Override
                    public String url() {
                        if (call != null && call.request() != null && call.request().url() != null) {
                            return call.request().url().toString();
                        }
                        return "";
                    }

                    @Override
                    public int statusCode() {
                        return response.code();
                    }

                    @Override
                    public String reasonPhrase() {
                        return response.message();
                    }

                    @Override
                    public boolean connectionReused() {
                        return false;
                    }

                    @Override
                    public int connectionId() {
                        return 0;
                    }

                    @Override
                    public boolean fromDiskCache() {
                        return false;
                    }

                    @Override
                    public int headerCount() {
                        if (response.headers() != null) {
                            return response.headers().size();
                        }
                        return 0;
                    }

                    @Override
                    public String headerName(int index) {
                        if (response.headers() != null) {
                            return response.headers().name(index);
                        }
                        return "";
                    }

                    @Override
                    public String headerValue(int index) {
                        if (response.headers() != null) {
                            return response.headers().value(index);
                        }
                        return "";
                    }

                    @Override
                    public String firstHeaderValue(String name) {
                        if (response.headers() != null && response.headers().size() > 0) {
                            return response.headers().get(name);
                        }
                        return "";
                    }
                });
            }
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        LogUtil.log(TAG, "id:" + listenerId + "; responseBodyStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        flagNanos = System.nanoTime();
        track.responseBodyEndTime = flagNanos;
        // Response time is measured from responseHeadersStart, so it covers both headers and body.
        LogUtil.log(TAG, "id:" + listenerId + "; responseBodyEnd; resp time:" + (track.responseBodyEndTime - track.responseHeadersStartTime) / TIME_UNIT);

        if (isHostAvailable(call)) {
            // The same byteCount is passed for both size arguments of dataReceived.
            NetworkEventReporterImpl.get().dataReceived(getId(), (int) byteCount, (int) byteCount);
        }
    }

    @Override
    public void callEnd(Call call) {
        LogUtil.log(TAG, "id:" + listenerId + "; callEnd ---------");
        flagNanos = System.nanoTime();
        // A completed call clears the error count in NetStatusManager and marks netStatus as 1
        // regardless of the HTTP status.
        NetStatusManager.getInstance().resetErrorCount();
        track.netStatus = NetStatusManager.STATUS_CONNECTED;
        track.callEndTime = flagNanos;

        if (call != null && call.request() != null) {
            HttpUrl httpUrl = call.request().url();
            if (httpUrl != null) {
                // Keeps a url already set from the response in responseHeadersEnd and only fills
                // it from the call when empty.
                if (TextUtils.isEmpty(track.url)) {
                    track.url = httpUrl.toString();
                }
                track.host = httpUrl.host();
            }
        }
        // A status of 0 means no response headers were recorded; these go to the error log under
        // the "NetInfo" tag, while codes of 400 and above use the untagged error log.
        if (track.httpCode == 0 || track.httpCode >= 400) {
            if (track.httpCode == 0) {
                NetLog.getInstance().logError("NetInfo", track.toJson());
            } else {
                NetLog.getInstance().logError(track.toJson());
            }
            LogUtil.log(TAG, " error network_diagnosis " + track.toJson());
        } else if (Math.random() <= 0.1 && Math.random() <= 0.1) {
            // Successful calls are only sampled
            NetLog.getInstance().logInfo(track.toJson());
            LogUtil.log(TAG, "--------- report info network_diagnosis " + track.toJson());
        }

        LogUtil.log(TAG, "id:" + listenerId + "; callEnd; time:" + (track.callEndTime - track.callStartTime) / TIME_UNIT);
        LogUtil.log(TAG, "id:" + listenerId + "; track:" + track.toJson());
        // Must run before setObjFree, since the pool can hand this instance to a new call right
        // after, and stale times or codes would leak into its record.
        track.reset();
        // isHostAvailable reads the call, not track, so it still works after the reset.
        if (isHostAvailable(call)) {
            NetworkEventReporterImpl.get().responseReadFinished(getId());
        }
        // After this line the instance may already be serving another call, so nothing here may
        // touch its fields afterwards.
        OBJ_POOL.setObjFree(this);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        flagNanos = System.nanoTime();
        // The error is reported to NetStatusManager before its status is read into track.netStatus
        // below.
        NetStatusManager.getInstance().onNetworkError();
        track.callEndTime = flagNanos;
        track.errorMessage = ioe.toString();
        // Classifies the exception into one of the codes 10 to 15 for the error record.
        track.errorCode = createExceptionCode(ioe);
        if (call != null && call.request() != null) {
            HttpUrl httpUrl = call.request().url();
            if (httpUrl != null) {
                if (TextUtils.isEmpty(track.url)) {
                    track.url = httpUrl.toString();
                }
                track.host = httpUrl.host();
            }
        }
        track.netStatus = NetStatusManager.getInstance().getStatus();
        LogUtil.log(TAG, "id:" + listenerId + "; callFailed; time:" + (track.callEndTime - track.callStartTime) / TIME_UNIT);
        LogUtil.log(TAG, "id:" + listenerId + "; track:" + track.toJson());
        // Only records that pass isReportNoNetErr are sent to the error log; the rest are logged
        // locally and dropped.
        if (isReportNoNetErr(track)) {
            if (track.errorCode != 0) {
                NetLog.getInstance().logError(track.toJson());
            } else {
                NetLog.getInstance().logError("NetInfo", track.toJson());
            }
        }
        track.reset();
        if (isHostAvailable(call)) {
            // Reports failure to the inspector with the exception message, ending the request
            // opened in callStart.
            NetworkEventReporterImpl.get().responseReadFailed(getId(), ioe.getMessage());
        }
        OBJ_POOL.setObjFree(this);
    }

    /**
     * Returns 0 only for a null exception; otherwise the first matching type wins, so a
     * ConnectException gives 12 and a plain IOException falls through to 15.
     */
    private int createExceptionCode(IOException iOException) {
        if (iOException == null) {
            return 0;
        }
        if (iOException instanceof SSLHandshakeException) {
            return HTTP_SSLHADNSHAKE_ERROR_CODE;
        } else if (iOException instanceof UnknownHostException) {
            return HTTP_UNKNOWHOST_ERROR_CODE;
        } else if (iOException instanceof ConnectException) {
            return HTTP_CONNECT_ERROR_CODE;
        } else if (iOException instanceof SocketTimeoutException) {
            return HTTP_SOCKETTIMEOUT_ERROR_CODE;
        } else if (iOException instanceof NoRouteToHostException) {
            return HTTP_NOROUTETOHOST_ERROR_CODE;
        } else {
            return HTTP_IO_ERROR_CODE;
        }
    }

    private boolean isReportNoNetErr(NetRequestInfo track) {
        // Because && binds tighter than ||, this is true when netStatus is none of 10, 11 and 12,
        // or when the manager is enabled; netStatus 11 with the manager disabled gives false.
        return track.netStatus != NetStatusManager.STATUS_DISCONNECTED
                && track.netStatus != NetStatusManager.STATUS_ERROR_CHECKING
                && track.netStatus != NetStatusManager.STATUS_FAILED
                || NetStatusManager.getInstance().isEnabled();
    }


    /**
     * Pool of reusable listeners; callEnd and callFailed hand each instance back with setObjFree.
     */
    private static   ObjectPool<WeexInspectorStaticticsEventListener> OBJ_POOL
            =
            new ObjectPool<WeexInspectorStaticticsEventListener>() {
                final AtomicLong nextId = new AtomicLong(0);

                @Override
                public PoolEntry<WeexInspectorStaticticsEventListener> createPoolOjb() {
                    // The counter starts at 0 and is incremented first, so the first pooled
                    // listener gets id 1.
                    long id = nextId.incrementAndGet();
                    return new PoolEntry<WeexInspectorStaticticsEventListener>(new WeexInspectorStaticticsEventListener(id));
                }
            };

    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public EventListener create(Call call) {
            // Each call takes a free pooled listener; when the pool yields none, the call runs
            // with EventListener.NONE and is neither timed nor shown in the inspector.
            WeexInspectorStaticticsEventListener listener = OBJ_POOL.getFreeObj();
            if(listener != null){
                return listener;
            } else {
                return EventListener.NONE;
            }
        }

    };
}
