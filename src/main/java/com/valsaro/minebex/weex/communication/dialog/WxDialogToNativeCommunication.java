/*
 * Singleton bridge that carries data from a Weex dialog page to a native listener registered for
 * that page's URL and an event name. The data map is wrapped in a JSONObject and given to the
 * listener's callBack on the calling thread. Nothing is sent when no listener matches.
 */
package com.valsaro.minebex.weex.communication.dialog;

import android.text.TextUtils;

import com.valsaro.minebex.communication.RegisterManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据从weex向native抛出
 */

public final class WxDialogToNativeCommunication extends WxDialogBaseCommunication<WxDialogCallBackListener> {

    private static volatile WxDialogToNativeCommunication mInstance;

    private WxDialogToNativeCommunication() {
        mListenerMap = new HashMap<>();
    }

    public static WxDialogToNativeCommunication getInstance() {
        if (mInstance == null) {
            // Double-checked locking on the volatile field; the lock is RegisterManager.class, the
            // same lock the native-to-Weex bridge uses.
            synchronized (RegisterManager.class) {
                if (mInstance == null) {
                    mInstance = new WxDialogToNativeCommunication();
                }
            }
        }
        return mInstance;
    }

    /**
     * 发送事件数据
     * @param weexUrl   当前weex的url
     * @param eventName 对应事件的名称
     * @param data  发送到native端的数据内容
     */
    public void sendMessageToNative(String weexUrl, String eventName, Map<String, Object> data) {
        if (mListenerMap == null || mListenerMap.isEmpty() || data == null
                || TextUtils.isEmpty(weexUrl) || TextUtils.isEmpty(eventName)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(data);
            // The URL is first matched loosely against the registered URLs, and only the matched
            // URL is used to build the exact listener key.
            String mapKey = getMapKey(weexUrl);
            if (!TextUtils.isEmpty(mapKey)) {
                WxDialogCallBackListener listener = mListenerMap.get(mapKey + SPLIT + eventName);
                if (listener != null) {
                    listener.callBack(jsonObject);
                }
            }
        } catch (Exception e) {
           // Failures in JSON conversion or inside the listener are printed and not rethrown.
           e.printStackTrace();
        }
    }
}
