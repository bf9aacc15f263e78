/*
 * Stand-in for Huawei HMS push (com.huawei.hms), which no registry here serves: a push service is
 * not rebuilt, so a token request answers with no token and no message arrives by itself.
 */
package com.huawei.hms.push;

import android.content.Context;

import com.huawei.hmf.tasks.Task;

public class HmsMessaging {
    private static HmsMessaging instance;

    public static synchronized HmsMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new HmsMessaging();
        }
        return instance;
    }

    public Task<Void> turnOnPush() {
        return new Task<Void>(null);
    }

    public Task<Void> turnOffPush() {
        return new Task<Void>(null);
    }
}
