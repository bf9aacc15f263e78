/*
 * Stand-in for the Getui one-tap login SDK (com.g.gysdk), which no registry serves. One-tap login asks the mobile carrier for the SIM's number, a sign-in service that is not
 * rebuilt: pre-login and login fail (errorCode -1), so the app falls back to its SMS login.
 */
package com.g.gysdk;

import android.content.Context;

import com.cmic.sso.sdk.AuthRegisterViewConfig;
import com.g.gysdk.cta.AuthPageListener;
import com.g.gysdk.cta.ELoginThemeConfig;

public final class GYManager {
    private static final GYManager INSTANCE = new GYManager();
    private static final String NOT_AVAILABLE = "{\"errorCode\":-1,\"msg\":\"one-tap login not available\"}";

    public static GYManager getInstance() {
        return INSTANCE;
    }

    public void setDebug(boolean debug) {
    }

    public void setOnlyUseELogin(boolean only) {
    }

    public void useStrictModel() {
    }

    public void init(Context context) {
    }

    public boolean isPreLoginResultValid() {
        return false;
    }

    public void ePreLogin(int timeoutMillis, GyCallBack callBack) {
        if (callBack != null) {
            callBack.onFailed(new GYResponse(false, NOT_AVAILABLE));
        }
    }

    public void eAccountLogin(ELoginThemeConfig config, GyCallBack callBack) {
        if (callBack != null) {
            callBack.onFailed(new GYResponse(false, NOT_AVAILABLE));
        }
    }

    public void setAuthPageListener(AuthPageListener listener) {
    }

    public void addRegisterViewConfig(String name, AuthRegisterViewConfig config) {
    }

    public void finishAuthActivity() {
    }
}
