/*
 * Receives the vivo push registration ID, logs it when debugging is enabled, and hands it to
 * Uranus to switch push over to this channel.
 */
package com.valsaro.android.uranus.vivo;

import android.content.Context;
import android.util.Log;

import com.valsaro.android.uranus.LogConfig;
import com.valsaro.android.uranus.Uranus;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class MsgReceiver extends OpenClientPushMessageReceiver {
    @Override
    public void onReceiveRegId(Context context, String regId) {
        String responseString = "onReceiveRegId regId = " + regId;
        if (LogConfig.debugEnabled) {
            Log.d("PushMessageReceiver", responseString);
        }
        // Passes the fixed value 5 together with the new regId.
        Uranus.switchChannel(context, 5, regId);
    }
}
