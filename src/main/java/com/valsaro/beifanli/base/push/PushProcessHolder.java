/*
 * Holds the one process-wide IPushProcess that PushManager's callbacks pass parsed messages to;
 * it stays null until setPushProcess is called.
 */
package com.valsaro.beifanli.base.push;

import com.valsaro.minebex.push.IPushProcess;

/**
 * 提供一个processor holder。
 *
 */
public final class PushProcessHolder {

    private static IPushProcess pushProcess;

    private PushProcessHolder() {}

    public static void setPushProcess(IPushProcess process) {
        PushProcessHolder.pushProcess = process;
    }

    public static IPushProcess getPushProcess() {
        return pushProcess;
    }
}
