/*
 * Stand-in for the Alibc auth extension (com.randy.alibcextend), which no registry serves. Taobao
 * authorisation is a sign-in service that is not rebuilt: it answers with an error.
 */
package com.randy.alibcextend.auth;

import android.app.Activity;

public final class TopAuth {
    private TopAuth() {
    }

    public static void showAuthDialog(Activity activity, int iconRes, String appName, String appKey, AuthCallback callback) {
        if (callback != null) {
            callback.onError("-1", "Taobao authorisation not available");
        }
    }
}
