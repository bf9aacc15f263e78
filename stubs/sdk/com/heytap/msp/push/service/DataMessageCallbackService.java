/*
 * Stand-in for the Heytap (OPPO) push SDK (com.heytap.msp.push), which no registry serves, under
 * the names the app calls: a push service is not rebuilt, so it is supported only on an OPPO device,
 * registration answers with an error and no id, and no message arrives by itself.
 * The app's subclass receives data messages through processMessage(Context, DataMessage);
 * nothing calls it here.
 */
package com.heytap.msp.push.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.heytap.msp.push.mode.DataMessage;

public class DataMessageCallbackService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void processMessage(Context context, DataMessage message) {
    }
}
