/*
 * Base of the IM service: it listens to the connection broadcasts of BXmppManager (local
 * broadcasts) and turns each into the matching IMEventListener call on itself.
 */
package com.valsaro.im.xmppsdk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.valsaro.im.xmppsdk.broadcast.IMEventListener;

/**
 * Abstract: subclasses implement the IMEventListener callbacks, and this class calls them on the
 * main thread, where LocalBroadcastManager delivers, as each connection broadcast arrives.
 */
public abstract class IMBaseService extends Service implements IMEventListener {

    private final BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action string maps to one callback, e.g. "IM_badToken" calls tokenIsDisable();
            // an action that matches none of them is ignored.
            String action = intent.getAction();
            if ("IM_logining".equals(action)) {
                onLogining();
            } else if ("IM_authenticated".equals(action)) {
                onAuthenticated();
            } else if ("IM_onconnect".equals(action)) {
                onConnect();
            } else if ("IM_disconnect".equals(action)) {
                onDisconnect();
            } else if ("IM_disconnect_error".equals(action)) {
                onExceptionDisconnect();
            } else if ("IM_reconnectiong".equals(action)) {
                onReconnecting();
            } else if ("IM_badToken".equals(action)) {
                tokenIsDisable();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        // This list must hold the same strings as the checks in connectionReceiver: an action left
        // out here never reaches the receiver, even though a branch handles it.
        for (String action : new String[]{"IM_logining", "IM_authenticated", "IM_onconnect", "IM_disconnect",
                "IM_disconnect_error", "IM_reconnectiong", "IM_badToken"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(connectionReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops callbacks from reaching a service that is
        // being torn down, and releases LocalBroadcastManager's reference to the receiver.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(connectionReceiver);
        super.onDestroy();
    }
}
