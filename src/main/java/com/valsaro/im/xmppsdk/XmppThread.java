/*
 * The one background thread on which the XMPP client runs its timers (heartbeat, reconnect).
 */
package com.valsaro.im.xmppsdk;

import android.os.Handler;
import android.os.HandlerThread;

public class XmppThread {

    private static XmppThread instance;
    private final Handler handler;

    private XmppThread() {
        HandlerThread thread = new HandlerThread("xmpp");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized XmppThread getInstance() {
        if (instance == null) {
            instance = new XmppThread();
        }
        return instance;
    }

    public Handler getHandler() {
        return handler;
    }
}
