/*
 * A main-thread Handler that forwards messages to a MessageHandler it holds only weakly, so
 * pending messages do not keep that handler alive. Once the handler has been collected, messages
 * are dropped. Callers must keep their own strong reference to the MessageHandler for as long as
 * they want messages delivered.
 */
package com.valsaro.minebex.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 非静态的Handler有潜在的内存泄漏风险
 */
public class NoLeakHandler extends Handler {

    private WeakReference<MessageHandler> messageHandlerRef;

    public NoLeakHandler(MessageHandler msgHandler) {
        super(Looper.getMainLooper());
        messageHandlerRef = new WeakReference<>(msgHandler);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageHandler mh = messageHandlerRef.get();
        if (mh != null) {
            mh.handleMessage(msg);
        }
    }

    public interface MessageHandler {
        void handleMessage(Message msg);
    }
}
