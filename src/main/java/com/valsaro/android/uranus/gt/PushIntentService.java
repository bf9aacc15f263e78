/*
 * Receives callbacks from the Getui push service and passes two of them on, each tagged with 0. A
 * transmitted message's payload is turned into text and handed to Uranus.notifyHandler, and a
 * newly issued client id is handed to Uranus.switchChannel; the other callbacks are left empty.
 */
package com.valsaro.android.uranus.gt;

import android.content.Context;
import android.util.Log;

import com.valsaro.android.uranus.LogConfig;
import com.valsaro.android.uranus.Uranus;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

/**
 * 个推·推送接收
 */
public class PushIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // A null payload is dropped without logging or forwarding.
        byte[] bytes = gtTransmitMessage.getPayload();
        if (bytes != null) {
            // Decoded with the platform default charset, which is UTF-8 on Android.
            String msg = new String(bytes);
            if (LogConfig.debugEnabled) {
                Log.d("HBUranus", "[GETUI] GET_MSG_DATA msg: " + msg);
            }
            Uranus.notifyHandler(0, msg);
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
        // 获取推送id
        Log.d("HBUranus", "[GETUI] receiver GET_CLIENTID : " + clientId);
        // Uses the same 0 that onReceiveMessageData passes to notifyHandler, so messages and the
        // client id are reported under one tag; this log line is written even when debugging is
        // off.
        Uranus.switchChannel(context, 0, clientId);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }
}
