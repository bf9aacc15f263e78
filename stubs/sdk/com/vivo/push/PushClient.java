/*
 * Stand-in for the vivo push SDK (com.vivo.push), which no registry serves: a push service is not
 * rebuilt, so it is supported only on a vivo device, issues no regId and no message arrives by itself.
 * A listener hears 0 for switching push on or off, and a failure code for what needs a regId.
 */
package com.vivo.push;

import android.content.Context;
import android.os.Build;

public class PushClient {
    /** The state a listener hears when an operation needs a regId that was never issued. */
    public static final int STATE_NOT_REGISTERED = 10003;

    private static PushClient instance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    public boolean isSupport() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void initialize() {
    }

    public void turnOnPush(IPushActionListener listener) {
        listener.onStateChanged(0);
    }

    public void turnOffPush(IPushActionListener listener) {
        listener.onStateChanged(0);
    }

    public String getRegId() {
        return null;
    }

    public void bindAlias(String alias, IPushActionListener listener) {
        listener.onStateChanged(STATE_NOT_REGISTERED);
    }

    public void unBindAlias(String alias, IPushActionListener listener) {
        listener.onStateChanged(STATE_NOT_REGISTERED);
    }

    public void setTopic(String topic, IPushActionListener listener) {
        listener.onStateChanged(STATE_NOT_REGISTERED);
    }
}
