/*
 * Decides whether the message channel may be used. It listens to local IM broadcasts to track
 * whether the connection is authenticated and counts consecutive exceptions that callers report.
 * isAvailable combines these with the dispatcher's capacity. Callers report failures through
 * recordException and clear the count through resetExceptionCount.
 */
package com.valsaro.minebex.msgchannel.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.minebex.log.LogFactory;
import com.valsaro.minebex.msgchannel.dispatch.RequestDispatcher;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public final class MsgChannelMonitor extends BroadcastReceiver {
    private static final int FAILURE_THRESHOLD = 3;

    /**
     * Written by onReceive and read by isAvailable; volatile so that readers on other threads see
     * the latest value.
     */
    private volatile boolean authenticated = false;
    /**
     * 连续异常的次数
     */
    private AtomicInteger exceptionCount = new AtomicInteger(0);
    /**
     * 是否已达极限情况
     */
    private AtomicBoolean limitReached = new AtomicBoolean(false);

    private RequestDispatcher dispatcher;

    public MsgChannelMonitor(RequestDispatcher dispatcher, Context context) {
        this.dispatcher = dispatcher;
        // Registering in the constructor means the monitor receives state broadcasts from the
        // moment it exists. LocalBroadcastManager delivers only broadcasts sent within this
        // process.
        registerBroadcastReceiver(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("IM", "---------------- onReceive:" + intent.getAction());
        // Only the authenticated action sets true; every other registered action, such as a
        // disconnect, reconnect or bad token, clears it.
        if (TextUtils.equals(intent.getAction(), "IM_authenticated")) {
            authenticated = true;
        } else {
            authenticated = false;
        }
    }

    private void registerBroadcastReceiver(Context context) {
        Log.d("IM", "---------------- ++++++++++++++++ ============== registerBroadCastReceiver:");
        IntentFilter filter = new IntentFilter();
        filter.addAction("IM_authenticated");
        filter.addAction("IM_onconnect");
        filter.addAction("IM_disconnect_error");
        filter.addAction("IM_reconnectiong");
        filter.addAction("IM_badToken");
        filter.addAction("IM_disconnect");
        filter.addAction("IM_logining");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    public synchronized boolean isAvailable() {
        // All four must hold: authenticated, a dispatcher present, the dispatcher not full, and
        // the failure limit not reached.
        return authenticated && dispatcher != null && !dispatcher.isFull() && !isLimitReached();
    }

    /**
     * 记录一次异常
     */
    public void recordException() {
        // Three calls with no reset between them reach the threshold. Two failures, a reset, then
        // two more do not.
        if (exceptionCount.incrementAndGet() >= FAILURE_THRESHOLD) {
            // This class only ever sets limitReached to true. Once the limit is reached,
            // isAvailable stays false for this instance even after resetExceptionCount.
            limitReached.set(true);
            LogFactory.getLogger("MsgChannelInfo").warn("continuous exception more than 3 times!");
        }
    }

    /**
     * 重置异常计数
     */
    public void resetExceptionCount() {
        exceptionCount.set(0);
    }

    private boolean isLimitReached() {
        return limitReached.get();
    }
}
