/*
 * Mirrors PushMessageService with its own log prefix: the superclass handles each data message
 * first, then the text from message.getContent() goes to Uranus.notifyHandler with 2.
 */
package com.valsaro.android.uranus.oppo;

import android.content.Context;
import android.util.Log;

import com.heytap.msp.push.service.DataMessageCallbackService;
import com.valsaro.android.uranus.LogConfig;
import com.valsaro.android.uranus.Uranus;

/**
 * oppo q推送接收
 */
public class QPushMessageService extends DataMessageCallbackService {

    @Override
    public void processMessage(Context context, com.heytap.msp.push.mode.DataMessage message) {
        super.processMessage(context, message);
        String content = message.getContent();
        if (LogConfig.debugEnabled) {
            Log.i("HBUranus", "Q receive oppo DataMessage:" + content);
        }
        Uranus.notifyHandler(2, content);
    }
}
