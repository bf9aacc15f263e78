/*
 * Pairs message channel requests with their XMPP responses using two lazily started threads that
 * loop forever. addRequest stores an IqExchange under the request id and queues the IQ, and the
 * send thread sends one queued IQ per loop. receive, registered as a listener in the constructor,
 * puts each XmppResponseIQ into responseQueue. The dispatch thread takes each response, attaches
 * it to the matching exchange and notifies the waiting request IQ. takeResponse then gives the
 * caller its response and drops the entry.
 */
package com.valsaro.minebex.msgchannel.dispatch;

import android.util.Log;

import com.valsaro.minebex.msgchannel.http.IqExchange;
import com.valsaro.minebex.msgchannel.http.MsgChannelIQ;
import com.valsaro.minebex.msgchannel.http.XmppRequestIQ;
import com.valsaro.minebex.msgchannel.http.XmppResponseIQ;
import com.valsaro.minebex.msgchannel.exception.DemotionException;
import com.valsaro.minebex.msgchannel.monitor.ImTimeTracker;
import com.valsaro.im.xmppsdk.BXmppManager;
import com.valsaro.im.xmppsdk.msgchannel.StanzaReceiveListener;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Stanza;

public final class RequestDispatcher implements StanzaReceiveListener {

    //第一个线程，依次发送等待队列中的请求
    private static final String SEND_THREAD_NAME = "send_id_worker";
    /**
     * Created on the first enqueueSend; afterwards new items wake it through sendLock.notifyAll.
     */
    private Thread sendThread;

    //第二个线程，接收响应，填充并发送信号给请求线程
    private static final String DISPATCH_THREAD_NAME = "dispatcher_id_worker";
    private Thread dispatchThread;

    //最大发送请求数
    private static final int DEFAULT_MAX_REQUESTS = 16;
    /**
     * Caps the number of pending requests; at the cap addRequest throws DemotionException.
     */
    private int maxRequests = DEFAULT_MAX_REQUESTS;

    //请求队列
    private final Map<String, IqExchange> pendingRequests = new HashMap<>();

    //等待发送队列
    private final Queue<MsgChannelIQ> sendQueue = new LinkedList<>();

    //响应队列
    private final BlockingQueue<MsgChannelIQ> responseQueue = new LinkedBlockingQueue<>(maxRequests);

    /**
     * Monitor for sendQueue and sendThread; the send thread waits on it while the queue is empty.
     */
    private Object sendLock = new Object();

    private BXmppManager xmppManager;

    public RequestDispatcher(BXmppManager xmppManager) {
        this.xmppManager = xmppManager;
        xmppManager.addIQReceiveListener(this);
    }

    /**
     * Affects only later addRequest and isFull checks.
     */
    public synchronized void setMaxRequests(int maxRequests) {
        if (maxRequests < 1) {
            throw new IllegalArgumentException("maxRequests < 1:" + maxRequests);
        }
        this.maxRequests = maxRequests;
    }

    public synchronized boolean containsRequest(String id) {
        return pendingRequests.containsKey(id);
    }

    public synchronized void addRequest(XmppRequestIQ requestIQ) throws DemotionException {
        // Example: with 16 entries pending, the next call throws; this check runs before the null
        // check.
        if (pendingRequests.size() >= maxRequests) {
            throw new DemotionException("msgchannel:request count > maxRequest.");
        }
        if (requestIQ == null || requestIQ.getTarget() == null) {
            return;
        }
        pendingRequests.put(requestIQ.getTarget(), new IqExchange(requestIQ));
        enqueueSend(requestIQ);
    }

    public synchronized void removeRequest(String id) {
        if (id == null) {
            return;
        }
        removeRequestById(id);
    }

    private synchronized void removeRequestById(String id) {
        if (id == null) {
            return;
        }
        pendingRequests.remove(id);
    }

    public synchronized boolean isFull() {
        return pendingRequests.size() >= maxRequests;
    }

    /**
     * Removes the entry even when no response has arrived yet. A timed-out caller therefore gets
     * null, and a later response is discarded.
     */
    public synchronized XmppResponseIQ takeResponse(String key) {
        if (key == null) {
            return null;
        }
        IqExchange request = pendingRequests.get(key);
        if (request != null) {
            XmppResponseIQ responseIQ = request.getResponse();
            removeRequestById(key);
            return responseIQ;
        }
        return null;
    }

    private void enqueueResponse(MsgChannelIQ iq) {
        Log.i("IM", "=========== enqueueResponseIq() Thread:" + Thread.currentThread().getName());
        try {
            ImTimeTracker.getInstance().markEnqueued(iq.getStanzaId(), System.nanoTime());

            // Blocks the receiving thread while 16 responses are already queued.
            responseQueue.put(iq);
            startDispatchThread();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void handleResponse() {
        Log.i("IM", "=========== handleResonseIQ() Thread:" + Thread.currentThread().getName());
        try {
            // The cast holds because receive only enqueues XmppResponseIQ instances.
            XmppResponseIQ iq = (XmppResponseIQ) responseQueue.take();
            bindResponseToRequest(iq);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void bindResponseToRequest(XmppResponseIQ iq) {
        Log.i("IM", "=========== bindResponseToRequest() Thread:" + Thread.currentThread().getName() + "; iq:" + iq);
        if (iq == null || iq.getTarget() == null) {
            return;
        }
        IqExchange exchange;
        synchronized (this) {
            exchange = pendingRequests.get(iq.getTarget());
            // Null when the caller already took its entry after a timeout; the response is then
            // dropped.
            if (exchange != null) {
                exchange.setResponse(iq);
            }
        }
        if (exchange != null) {
            XmppRequestIQ requestIQ = exchange.getRequest();
            if (requestIQ != null) {
                // Locks the same object MsgChannel.sendRequest waits on, as notifyAll requires.
                synchronized (requestIQ) {
                    requestIQ.notifyAll();
                }
            }
        }
    }

    private void startDispatchThread() {
        if (dispatchThread == null) {
            dispatchThread = new Thread(new DispatchLoop(), DISPATCH_THREAD_NAME);
            dispatchThread.start();
        }
    }

    private void enqueueSend(MsgChannelIQ iq) {
        synchronized (sendLock) {
            sendQueue.offer(iq);
            startSendThread();
        }
    }

    private void startSendThread() {
        synchronized (sendLock) {
            if (sendThread == null) {
                sendThread = new Thread(new SendLoop(), SEND_THREAD_NAME);
                sendThread.start();
            } else {
                // Wakes the existing thread if it is waiting in sendNextRequest.
                sendLock.notifyAll();
            }
        }
    }

    private void sendNextRequest() {
        synchronized (sendLock) {
            // The loop covers spurious wakeups; wait releases sendLock so enqueueSend can add
            // items.
            while (sendQueue.isEmpty()) {
                try {
                    sendLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (xmppManager != null) {
                // poll cannot return null here because the loop above exits only when the queue is
                // non-empty.
                xmppManager.sendIQ(sendQueue.poll());
            }
        }
    }

    @Override
    public void receive(Stanza iq) {
        // Only XmppResponseIQ stanzas are queued; all others are ignored.
        if (iq != null && iq instanceof IQ) {
            if (iq instanceof XmppResponseIQ) {
                XmppResponseIQ responseIQ = (XmppResponseIQ) iq;
                if (responseIQ.toString() != null) {
                    if (((XmppResponseIQ) iq).getText() != null) {
                        Log.d("IM", "XmppResponseIQ:" + iq.toString() + "; text:" + responseIQ.getText());
                    }
                }
                enqueueResponse((XmppResponseIQ) iq);
            }
        }
    }

    /**
     * Blocks inside take while no response is queued.
     */
    class DispatchLoop implements Runnable {
        @Override
        public void run() {
            while (true) {
                handleResponse();
            }
        }
    }

    class SendLoop implements Runnable {
        @Override
        public void run() {
            while (true) {
                sendNextRequest();
            }
        }
    }
}
