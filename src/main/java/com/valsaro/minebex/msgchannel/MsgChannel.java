/*
 * Carries an OkHttp request over the XMPP connection and returns the reply as an OkHttp Response.
 * The request is turned into an HttpRequestInfo and wrapped in an XmppRequestIQ with a unique id,
 * then handed to the RequestDispatcher. The calling thread then blocks on that IQ's monitor until
 * the dispatcher's thread notifies it or the demote timeout passes. The reply is then taken from
 * the dispatcher by id, decoded and converted back. A null result means the caller should use the
 * normal network path. ImTimeTracker records each stage under the same id.
 */
package com.valsaro.minebex.msgchannel;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.valsaro.minebex.msgchannel.http.HttpRequestInfo;
import com.valsaro.minebex.msgchannel.http.HttpResponseInfo;
import com.valsaro.minebex.msgchannel.http.XmppRequestIQ;
import com.valsaro.minebex.msgchannel.http.XmppResponseIQ;
import com.valsaro.minebex.msgchannel.dispatch.RequestDispatcher;
import com.valsaro.minebex.msgchannel.exception.DemotionException;
import com.valsaro.minebex.msgchannel.monitor.ImTimeTracker;
import com.valsaro.minebex.msgchannel.monitor.MsgChannelMonitor;
import com.valsaro.minebex.msgchannel.parser.MsgChannelIQProvider;
import com.valsaro.minebex.msgchannel.transform.TransformFactory;
import com.valsaro.minebex.msgchannel.transform.XmppHttpTransform;
import com.valsaro.im.xmppsdk.BXmppManager;
import com.valsaro.im.xmppsdk.IMXmlParseHelper;

import java.util.UUID;

import okhttp3.Request;
import okhttp3.Response;

import org.jivesoftware.smack.provider.ProviderManager;

public final class MsgChannel {

    /**
     * Captured on the first getInstance call and read by init, so it must be assigned before the
     * constructor runs.
     */
    private static Context appContext;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private volatile static MsgChannel instance;

    private BXmppManager xmppManager;

    private RequestDispatcher dispatcher;

    private MsgChannelMonitor monitor;

    private TransformFactory<HttpRequestInfo, HttpResponseInfo> transformFactory;

    /**
     * Copied from MsgChannelConfig once in init, so later setDemoteTimeout calls do not change
     * this instance's wait.
     */
    private long timeoutMillis;

    private MsgChannel() {
        init();
    }

    public static MsgChannel getInstance(Context context) {
        if (instance == null) {
            synchronized (MsgChannel.class) {
                if (instance == null) {
                    // Assigned before construction because the constructor calls init, which
                    // needs the context.
                    appContext = context.getApplicationContext();
                    instance = new MsgChannel();
                }
            }
        }

        return instance;
    }

    public void init() {
        // The null check makes repeat calls only log, so the listener and the provider are
        // registered once.
        if (xmppManager == null) {
            Log.d("IM", "bXmppManager == null  MsgChannel init()");
            xmppManager = BXmppManager.getInstance(appContext);
            dispatcher = new RequestDispatcher(xmppManager);
            monitor = new MsgChannelMonitor(dispatcher, appContext);

            transformFactory = new XmppHttpTransform();
            timeoutMillis = MsgChannelConfig.getDemoteTimeout();

            ProviderManager.addIQProvider("msgchannel", "urn:xmpp:businesshttp:query",
                    new MsgChannelIQProvider());
        }
        Log.d("IM", "MsgChannel init()");
    }

    public RequestDispatcher getDispatcher() {
        return dispatcher;
    }

    public MsgChannelMonitor getMonitor() {
        return monitor;
    }

    /**
     * 同步发送请求给xmpp，并在超时时间内等待响应；在主线程调用时直接返回null
     */
    public Response sendRequest(Request request, String method) {
        final String id = generateRequestId();

        Log.d("IMTime", "sendRequest send start time:" + System.nanoTime() + "; id:" + id);

        ImTimeTracker.getInstance().begin(id, System.nanoTime(), method);

        // Returns before anything is queued, so the interceptor falls back to the regular network
        // call.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            return null;
        }

        HttpRequestInfo requestInfo = null;
        if (transformFactory != null) {
            requestInfo = transformFactory.toMessage(request);
        }
        XmppRequestIQ requestIQ = new XmppRequestIQ(requestInfo, id);
        // The caller holds the IQ's monitor while dispatching and waiting. The dispatcher's
        // notifyAll also locks this object, so it cannot fire between dispatch and wait. The
        // notifyAll in dispatchRequest's failure path also needs this monitor.
        synchronized (requestIQ) {
            try {
                dispatchRequest(requestIQ);
                // Wakes on notify or after timeoutMillis, for example 1000 ms. There is no loop,
                // and the response is looked up either way.
                if (dispatcher != null && dispatcher.containsRequest(id)) {
                    requestIQ.wait(timeoutMillis);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        ImTimeTracker.getInstance().markQueried(id, System.nanoTime());

        // This lookup also removes the pending entry, so a response arriving after a timeout finds
        // no exchange and is dropped.
        XmppResponseIQ responseIQ = awaitResponse(requestIQ);

        ImTimeTracker.getInstance().markQueryEnded(id, System.nanoTime());

        Response response = null;

        // A timeout, where responseIQ is null, neither counts as an exception nor resets the
        // count; only a failed conversion is recorded.
        if (responseIQ != null) {
            response = parseResponse(responseIQ, request);

            if (response == null) {
                if (monitor != null) {
                    monitor.recordException();
                }
            } else {
                if (monitor != null) {
                    monitor.resetExceptionCount();
                }
            }
        }

        Log.d("IMTime", "sendRequest receive end time:" + System.nanoTime() + "; id:" + id);

        ImTimeTracker.getInstance().end(id, System.nanoTime());

        return response;
    }

    /**
     * 解析由服务器返回的xmpp响应数据，得到okhttp的response
     */
    private Response parseResponse(XmppResponseIQ xIq, Request request) {
        if (xIq == null) {
            return null;
        }
        HttpResponseInfo responseInfo = new HttpResponseInfo(request);

        // If decoding throws, no response is built and null is returned so it counts as an
        // exception.
        try {
            String encodeContent = xIq.getText();

            ImTimeTracker.getInstance().markDecodeStart(xIq.getTarget(), System.nanoTime());

            String content = IMXmlParseHelper.txtDecode(encodeContent);

            ImTimeTracker.getInstance().markDecodeEnd(xIq.getTarget(), System.nanoTime());

            int code = xIq.getCode();
            responseInfo.setCode(code);
            responseInfo.setContent(content);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        ImTimeTracker.getInstance().markResponseSet(xIq.getTarget(), System.nanoTime());

        Response response = transformFactory.toResponse(responseInfo);

        ImTimeTracker.getInstance().markResponseCreated(xIq.getTarget(), System.nanoTime());

        return response;
    }

    private void dispatchRequest(XmppRequestIQ xIq) {
        if (xmppManager == null || dispatcher == null) {
            return;
        }

        try {
            dispatcher.addRequest(xIq);
        } catch (DemotionException e) {
            e.printStackTrace();
            // The request is not pending when the dispatcher is full, so the caller skips its wait
            // instead of waiting out the whole timeout.
            xIq.notifyAll();
        }
    }

    /**
     * 生成发送请求id，与未完成的请求重复时重新生成
     */
    private String generateRequestId() {
        // Retries recursively until the id matches no pending request.
        String randomUUID = UUID.randomUUID().toString();
        boolean needRebuild = false;
        if (dispatcher != null) {
            needRebuild = dispatcher.containsRequest(randomUUID);
        }
        if (needRebuild) {
            return generateRequestId();
        } else {
            return randomUUID;
        }
    }

    /**
     * 取出请求对应的响应
     */
    private XmppResponseIQ awaitResponse(XmppRequestIQ target) {
        return dispatcher != null ? dispatcher.takeResponse(target.getTarget()) : null;
    }
}
