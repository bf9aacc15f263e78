/* Stand-in for the Getui one-tap login SDK (com.g.gysdk), which no registry serves. The receiver of the SDK's broadcasts; no SDK runs here to send any. */
package com.g.gysdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class GyMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public abstract void onInit(Context context, boolean result);

    public abstract void onGyUidReceived(Context context, String gyUid);

    public abstract void onError(Context context, GYResponse response);
}
