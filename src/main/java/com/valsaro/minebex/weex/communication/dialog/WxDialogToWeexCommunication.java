/*
 * Singleton bridge that carries data from native code to a JSCallback that a Weex dialog page
 * registered for its URL and an event name.
 */
package com.valsaro.minebex.weex.communication.dialog;

import android.text.TextUtils;

import com.valsaro.minebex.communication.RegisterManager;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;

/**
 * 数据从native向weex抛出
 */

public final class WxDialogToWeexCommunication extends WxDialogBaseCommunication<JSCallback> {

    private static volatile WxDialogToWeexCommunication mInstance;

    private WxDialogToWeexCommunication() {
        mListenerMap = new HashMap<>();
    }

    public static WxDialogToWeexCommunication getInstance() {
        if (mInstance == null) {
            // Uses the same double-checked locking as the native-direction bridge, on the same
            // RegisterManager.class lock.
            synchronized (RegisterManager.class) {
                if (mInstance == null) {
                    mInstance = new WxDialogToWeexCommunication();
                }
            }
        }
        return mInstance;
    }

    /**
     * 发送事件数据
     * @param weexUrl   当前weex的url
     * @param eventName 对应事件的名称
     * @param object  发送到weex端的数据内容
     */
    public void sendMessageToWeex(String weexUrl, String eventName, Object object) {
        if (mListenerMap == null || mListenerMap.isEmpty() || object == null
                || TextUtils.isEmpty(weexUrl) || TextUtils.isEmpty(eventName)) {
            return;
        }

        try {
            String mapKey = getMapKey(weexUrl);
            if (!TextUtils.isEmpty(mapKey)) {
                JSCallback listener = mListenerMap.get(mapKey + SPLIT + eventName);
                if (listener != null) {
                    // invokeAndKeepAlive keeps the callback usable, so one registration can
                    // receive many messages until it is removed.
                    listener.invokeAndKeepAlive(object);
                }
            }
        } catch (Exception e) {
           // Errors while calling back into Weex are printed and swallowed.
           e.printStackTrace();
        }
    }
}
