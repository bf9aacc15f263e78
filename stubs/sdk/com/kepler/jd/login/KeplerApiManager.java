/*
 * Stand-in for the JD Kepler SDK (com.kepler.jd), which no registry serves. The SDK hands JD pages
 * to the JD app; here no JD app can be reached, so init succeeds and opening a page reports
 * loading (1) and then "JD app not installed" (3), after which the app opens the page itself.
 */
package com.kepler.jd.login;

import android.app.Activity;
import android.app.Application;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public final class KeplerApiManager {
    private static final WebViewService SERVICE = new WebViewService();

    private KeplerApiManager() {
    }

    public static void asyncInitSdk(Application app, String appKey, String appSecret, AsyncInitListener listener) {
        if (app == null) {
            listener.onFailure();
        } else {
            listener.onSuccess();
        }
    }

    public static WebViewService getWebViewService() {
        return SERVICE;
    }

    public static final class WebViewService {
        public void openAppWebViewPage(Activity activity, String url, KeplerAttachParameter parameter, OpenAppAction action) {
            action.onStatus(1, url);
            action.onStatus(3, url);
        }
    }
}
