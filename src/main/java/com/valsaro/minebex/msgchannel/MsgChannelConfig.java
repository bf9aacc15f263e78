/*
 * Static settings for the message channel. A persisted on/off switch defaults to true, an
 * in-memory demote timeout is read by MsgChannel at init, and a set of API method names says which
 * requests may use the channel. The interceptor consults the switch and the method set on every
 * request.
 */
package com.valsaro.minebex.msgchannel;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.PreferenceUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 这里作为config中心，工具类
 */
public final class MsgChannelConfig {

    private static final String SWITCH_KEY = "msg_channel_switch";

    //默认超时时间
    private static final long MIN_TIMEOUT_MS = 1000;

    //超时时间上限（不含）
    private static final long MAX_TIMEOUT_MS = 5000;

    //等待响应的超时时间，取值需大于 0 且小于 MAX_TIMEOUT_MS
    private static long demoteTimeoutMs = MIN_TIMEOUT_MS;

    /**
     * Plain HashSet: additions accumulate, duplicates are ignored, and there is no removal.
     */
    private static Set<String> methodNames = new HashSet<>();

    public static boolean isSwitchOpen() {
        return PreferenceUtils.getBooleanOrDefault(AppGlobals.getApplication(), SWITCH_KEY, true);
    }

    public static void setSwitchOpen(boolean isOpenMsgChannel) {
        PreferenceUtils.putBoolean(AppGlobals.getApplication(), SWITCH_KEY, isOpenMsgChannel);
    }

    public static void setDemoteTimeout(long timeout) {
        // Example: 3000 is stored, while 0, -1 or 5000 are ignored and the previous value stays.
        if (timeout > 0 && timeout < MAX_TIMEOUT_MS) {
            demoteTimeoutMs = timeout;
        }
    }

    public static long getDemoteTimeout() {
        return demoteTimeoutMs;
    }

    public static void addMethod(String methodName) {
        methodNames.add(methodName);
    }

    public static void addMethods(String[] methods) {
        Collections.addAll(methodNames, methods);
    }

    public static void addMethodList(List<String> methodList) {
        methodNames.addAll(methodList);
    }

    public static void addMethodSet(Set<String> methodSet) {
        methodNames.addAll(methodSet);
    }

    /**
     * Returns the backing set itself, so changes made through it affect isMethodSupported.
     */
    public Set<String> getMethodNames() {
        return methodNames;
    }

    public static boolean isMethodSupported(String method) {
        return methodNames.contains(method);
    }
}
