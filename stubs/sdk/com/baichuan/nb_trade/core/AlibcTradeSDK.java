/* Stand-in for Alibaba Baichuan (Alibc), the Taobao trade and sign-in SDK, which no registry serves. Initialising it needs nothing here and succeeds. */
package com.baichuan.nb_trade.core;

import android.app.Application;

import com.baichuan.nb_trade.callback.AlibcTradeInitCallback;

import java.util.Map;

public final class AlibcTradeSDK {
    private static boolean sInitialized;

    private AlibcTradeSDK() {
    }

    public static void asyncInit(Application application, Map<String, Object> params, AlibcTradeInitCallback callback) {
        sInitialized = application != null;
        if (callback != null) {
            if (sInitialized) {
                callback.onSuccess();
            } else {
                callback.onFailure(-1, "no application");
            }
        }
    }

    public static boolean isInitialized() {
        return sInitialized;
    }
}
