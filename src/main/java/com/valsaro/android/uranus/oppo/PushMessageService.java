/*
 * Receives data messages from the Heytap push SDK. After the superclass handles each message, the
 * text from message.getContent() is logged when debugging is on. It is then passed to
 * Uranus.notifyHandler with 2, the value OppoAgent and OppoHelper use.
 */
package com.valsaro.android.uranus.oppo;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.service.DataMessageCallbackService;
import com.valsaro.android.uranus.LogConfig;
import com.valsaro.android.uranus.Uranus;

/**
 * oppo推送接收
 */
public class PushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, com.heytap.msp.push.mode.DataMessage message) {
        super.processMessage(context, message);
        String content = message.getContent();
        if (LogConfig.debugEnabled) {
            Log.i("HBUranus", "receive oppo DataMessage:" + content);
        }
        Uranus.notifyHandler(2, content);
    }
}
