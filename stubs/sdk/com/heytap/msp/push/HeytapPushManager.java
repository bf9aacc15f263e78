/*
 * Stand-in for the Heytap (OPPO) push SDK (com.heytap.msp.push), which no registry serves, under
 * the names the app calls: a push service is not rebuilt, so it is supported only on an OPPO device,
 * registration answers with an error and no id, and no message arrives by itself.
 */
package com.heytap.msp.push;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.heytap.msp.push.callback.ICallBackResultService;

public class HeytapPushManager {
    /** The code a registration answers with: the push service cannot be reached. */
    public static final int ERROR_SERVICE_UNAVAILABLE = -2;

    private static ICallBackResultService callback;

    public static void init(Context context, boolean debug) {
    }

    /** Whether the device supports this push service. */
    public static boolean isSupportPush() {
        return "OPPO".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static void register(Context context, String appId, String appKey, final ICallBackResultService resultService) {
        callback = resultService;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resultService.onRegister(ERROR_SERVICE_UNAVAILABLE, null);
            }
        });
    }

    /** Unregister. */
    public static void unRegister() {
        final ICallBackResultService resultService = callback;
        if (resultService != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    resultService.onUnRegister(0);
                }
            });
        }
    }

    /** Pause push. */
    public static void pausePush() {
    }

    /** Resume push. */
    public static void resumePush() {
    }
}
