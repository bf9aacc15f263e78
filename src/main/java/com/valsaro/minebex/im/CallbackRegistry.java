/*
 * Keeps static, string-keyed registries of hybrid action and page callbacks and message observers,
 * plus the id of the current chat opponent. Callers usually get their key from getContextKey,
 * which gives each context its own entry. Entries stay until they are removed explicitly.
 */
package com.valsaro.minebex.im;

import android.content.Context;

import com.valsaro.android.hbhybrid.HybridActionCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 不同的根view需要独立的js交互，
 * callback按key存入静态map
 */
public final class CallbackRegistry {
    private static Map<String, HybridActionCallback> actionCallbacks = new HashMap<>();
    private static Map<String, HybridActionCallback> pageCallbacks = new HashMap<>();
    private static Map<String, BaseMsgObserver> msgObservers = new HashMap<>();
    //当前聊天的用户id
    private static String currentOpponent;

    public static synchronized void putActionCallback(String context,
            HybridActionCallback callback) {
        // A later put with the same key replaces the earlier callback.
        actionCallbacks.put(context, callback);
    }

    public static synchronized HybridActionCallback getActionCallback(String context) {
        return actionCallbacks.get(context);
    }

    public static synchronized void removeActionCallback(String key) {
        actionCallbacks.remove(key);
    }

    public static synchronized void putPageCallback(String context, HybridActionCallback callback) {
        pageCallbacks.put(context, callback);
    }

    public static synchronized HybridActionCallback getPageCallback(String context) {
        return pageCallbacks.get(context);
    }

    public static synchronized void removePageCallback(String key) {
        pageCallbacks.remove(key);
    }

    private CallbackRegistry() {
    }

    public static synchronized void putMsgObserver(String context, BaseMsgObserver msgObserver) {
        // The first observer registered under a key is kept; later puts with that key are ignored
        // until removeMsgObserver.
        if (msgObservers.get(context) == null) {
            msgObservers.put(context, msgObserver);
        }
    }

    public static synchronized BaseMsgObserver getMsgObserver(String context) {
        return msgObservers.get(context);
    }

    public static synchronized void removeMsgObserver(String key) {
        msgObservers.remove(key);
    }

    public static void setOpponent(String opponent) {
        // One value for the whole process; the last call wins.
        currentOpponent = opponent;
    }

    public static String getOpponent() {
        return currentOpponent;
    }

    public static void clearOpponent() {
        currentOpponent = null;
    }

    /**
     * 根据context生成key
     *
     * @return "IM_" 加上context的hashCode
     */
    public static String getContextKey(Context context) {
        // Every null context shares the key "IM_null".
        if (context == null) {
            return "IM_null";
        }
        // For example, a context whose hashCode is 12345 gives "IM_12345". Two contexts with equal
        // hash codes would share a key.
        return "IM_".concat(String.valueOf(context.hashCode()));
    }

}
