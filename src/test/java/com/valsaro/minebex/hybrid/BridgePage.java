package com.valsaro.minebex.hybrid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.RuntimeEnvironment;

import com.valsaro.android.hbhybrid.HybridBridge;
import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.core.ActivityLifeCycle;
import com.valsaro.beifanli.compat.webview.WebViewActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * A page opened in the app's web container (WebViewActivity): its script talks to the native side
 * through the WebViewJavascriptBridge object that HBWebView installs, and the answer comes back as
 * the javascript the bridge evaluates in the page.
 */
final class BridgePage {

    static final String URL = "https://m.shop.example/activity/page.html";

    final ActivityController<? extends WebViewActivity> controller;
    final WebViewActivity activity;
    final WebView webView;
    final HybridBridge bridge;
    private int nextId = 1;

    private BridgePage(ActivityController<? extends WebViewActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.webView = activity.webView;
        this.bridge = (HybridBridge) shadowOf(webView).getJavascriptInterface("WebViewJavascriptBridge");
    }

    static BridgePage open() {
        return open(WebViewActivity.class, URL);
    }

    static BridgePage open(Class<? extends WebViewActivity> cls, String url) {
        startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra("url", url);
        return new BridgePage(Robolectric.buildActivity(cls, intent).setup());
    }

    /** What the app's start sets up for its screens (AppGlobals, the activity tracker), unless it ran already. */
    static void startApp() {
        Application app = RuntimeEnvironment.getApplication();
        if (AppGlobals.application != app) {
            AppGlobals.application = app;
            AppGlobals.context = app;
            app.registerActivityLifecycleCallbacks(ActivityLifeCycle.getInstance());
            com.minebex.android.hbrouter.HBRouter.init();
            com.valsaro.minebex.utils.UriUtils.setScheme("beigou");
            com.valsaro.minebex.actmgr.ActivityStackManager.init(app);
            com.minebex.common.share.util.ShareConfig.init(com.minebex.common.share.util.ShareConfig.builder().setWxAppId("wx-test"));
        }
        if (com.minebex.common.analyse.Analyser.peekInstance() == null) {
            com.minebex.common.analyse.Analyser.getInstance().init(app, new com.valsaro.beifanli.compat.analyse.CompatAnalyseFactory());
        }
    }

    /** The page's script calls WebViewJavascriptBridge.sendMessage({id, target, data}). */
    Reply send(String target, JSONObject data) {
        int id = nextId++;
        JSONObject message = new JSONObject();
        try {
            message.put("id", id);
            message.put("target", target);
            if (data != null) {
                message.put("data", data);
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        bridge.sendMessage(message.toString());
        idle();
        return lastReply(id);
    }

    Reply send(String target, String dataJson) {
        try {
            return send(target, new JSONObject(dataJson));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The reply the page got for message id, or null when none arrived (yet). */
    Reply lastReply(int id) {
        idle();
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "javascript:WebViewJavascriptBridge.actionDidFinish(" + id + ", ";
        if (js == null || !js.startsWith(prefix)) {
            return null;
        }
        return new Reply(js.substring(prefix.length(), js.length() - 1));
    }

    /** Waits (up to 10 s) for the reply to message id that an action sends from another thread. */
    Reply awaitReply(int id) {
        for (int i = 0; i < 500; i++) {
            Reply reply = lastReply(id);
            if (reply != null) {
                return reply;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return null;
    }

    int lastId() {
        return nextId - 1;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** actionDidFinish(id, error) or actionDidFinish(id, null, result). */
    static final class Reply {
        final String raw;

        Reply(String raw) {
            this.raw = raw;
        }

        boolean isError() {
            return !raw.startsWith("null, ");
        }

        JSONObject error() {
            try {
                return isError() ? new JSONObject(raw) : null;
            } catch (JSONException e) {
                throw new AssertionError(raw, e);
            }
        }

        int errorCode() {
            return error().optInt("code");
        }

        /** The result as the page's script reads it (JSON text). */
        String result() {
            return isError() ? null : raw.substring("null, ".length());
        }

        JSONObject resultObject() {
            try {
                return new JSONObject(result());
            } catch (JSONException e) {
                throw new AssertionError(raw, e);
            }
        }

        @Override
        public String toString() {
            return raw;
        }
    }
}
