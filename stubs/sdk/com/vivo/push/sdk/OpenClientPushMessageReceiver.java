/*
 * Stand-in for the vivo push SDK (com.vivo.push), which no registry serves: a push service is not
 * rebuilt, so it is supported only on a vivo device, issues no regId and no message arrives by itself.
 * The app's subclass receives the SDK's callbacks; no broadcast carries them here.
 */
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
