/*
 * Receives JSON messages from page JavaScript, finds a native action class by name, and runs it on
 * the WebView's thread only when the current page's host is on a configured whitelist. The
 * registered package set is static, so packages added by any bridge apply to all. Each
 * asynchronous step re-reads the weakly held WebView and Context and stops silently if either is
 * gone. Results and errors go back to the page as a JavaScript call to
 * WebViewJavascriptBridge.actionDidFinish carrying the message id.
 */
package com.valsaro.android.hbhybrid;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.utils.HybridLog;
import com.valsaro.minebex.config.HBConfigManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridBridge {

    public static class HybridException extends Exception {

        public HybridException(String detailMessage) {
            super(detailMessage);
        }
    };

    /**
     * Shared by all instances; holds class-name prefixes ending in .HybridAction, and the set
     * drops the duplicates added when each new bridge re-registers the same packages.
     */
    private static Set<String> hybridActionClasses = new HashSet<>();

    /**
     * Weak references, so the bridge registered as a JavaScript interface does not by itself keep
     * the view or its Context alive.
     */
    private WeakReference<Context> contextRef;
    private WeakReference<WebView> webViewRef;

    public HybridBridge(WebView wv, Context context) {
        contextRef = new WeakReference<>(context);
        webViewRef = new WeakReference<>(wv);

        registerPackage(context.getPackageName() + ".hybrid");
        registerPackage("com.valsaro.minebex.hybrid"); // 默认的注册路径
    }

    public static void registerPackage(String packageName) {
        // Example: package a.b.hybrid gives the prefix a.b.hybrid.HybridAction, to which
        // findActionClass appends the action name.
        String className = packageName + ".HybridAction";
        hybridActionClasses.add(className);
    }

    /**
     * Tries each registered prefix with the action's first letter upper-cased and returns the
     * first class that loads; set iteration order is unspecified, so if two packages define the
     * same action either may win. Example: action share looks up prefix plus HybridActionShare.
     * Returns null when none loads, and an empty action throws from substring.
     */
    public static Class findActionClass(String action) {
        for (String className : hybridActionClasses) {
            try {
                return Class.forName(className + action.substring(0, 1).toUpperCase() + action.substring(1));
            } catch (ClassNotFoundException e) {
                continue;
            }
        }

        return null;
    }

    /**
     * Runs off the UI thread, as JavaScript interface calls do, so only parsing and lookup happen
     * here and all WebView work is posted. Expects {"id": int, "target": string, "data": optional
     * object}; a missing id or target, an unknown target, or a class lacking a public no-argument
     * constructor or not implementing HybridAction throws, and the catch below only prints it, so
     * the page gets no reply.
     */
    @JavascriptInterface
    public void sendMessage(String message) {
        try {
            final WebView webView = webViewRef.get();
            if (webView == null) {
                Log.d("Hybrid", "webview is recycled....");
                return;
            }
            Log.d("Hybrid", message);
            JSONObject json = new JSONObject(message);
            final int id = json.getInt("id");
            final String targetStr = json.getString("target");
            final JSONObject data;
            if (json.optJSONObject("data") != null) {
                data = json.optJSONObject("data");
            } else {
                data = new JSONObject();
            }
            // The message id is copied into the action's params so the action can see which
            // request it serves.
            data.put("web_global_message_id", id);
            Log.d("Hybrid", "target: " + targetStr + ", data: " + data.toString());
            // The action is instantiated before the host check, so even a call that will be denied
            // needs a loadable class.
            final HybridAction hybridAction = (HybridAction) findActionClass(targetStr).newInstance();
            webView.post(new Runnable() {
                @Override
                public void run() {
                    final WebView webView = webViewRef.get();
                    final Context context = contextRef.get();
                    if (webView == null || context == null) {
                        return;
                    }

                    // Host matching: with whitelist entry example.com, hosts example.com and
                    // m.example.com pass while badexample.com fails, because the dot is required.
                    // An empty URL leaves enableAction false, so the call is denied below.
                    boolean enableAction = false;
                    if (!TextUtils.isEmpty(webView.getUrl())) {
                        Uri uri = Uri.parse(webView.getUrl());
                        String host = uri.getHost();
                        // A URL with no host, such as about:blank, is logged and dropped without
                        // any reply to the page.
                        if (TextUtils.isEmpty(host)) {
                            HybridLog.getInstance().logWithDefaultTag("host 不存在的链接：" + webView.getUrl() + "调用了Hybrid：" + targetStr);
                            return;
                        }
                        List<String> hostWhileList = HBConfigManager.getInstance().getHybridHostWhiteList();
                        for (String h : hostWhileList) {
                            if (host.endsWith("." + h) || host.equals(h)) {
                                enableAction = true;
                                break;
                            }
                        }
                    }
                    HybridActionCallback callback = new HybridActionCallback() {

                        @Override
                        public void actionDidFinish(HybridActionError error, final Object result) {
                            final WebView webView = webViewRef.get();
                            final Context context = contextRef.get();
                            if (webView == null || context == null) {
                                return;
                            }
                            // Error reply: actionDidFinish(id, {"code":…,"message":…}). Success: a
                            // String result is JSON-quoted, so id 7 with result ok gives
                            // actionDidFinish(7, null, "ok"); any other result is inserted through
                            // toString, so it must already print as valid JavaScript, such as a
                            // JSONObject.
                            final String js;
                            if (error != null) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("code", error.code);
                                    json.put("message", error.message);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                js = "javascript:WebViewJavascriptBridge.actionDidFinish" + String.format("(%s, %s)", id, json);
                            } else {
                                if (result instanceof String) {
                                    js = "javascript:WebViewJavascriptBridge.actionDidFinish" + String.format("(%s, null, %s)", id, JSONObject.quote((String) result));
                                } else {
                                    js = "javascript:WebViewJavascriptBridge.actionDidFinish" + String.format("(%s, null, %s)", id, result);
                                }
                            }
                            if (webView != null) {
                                // Posted again because the action may invoke the callback from any
                                // thread; the reference checks repeat for the same reason as
                                // above.
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            WebView webView = webViewRef.get();
                                            Context context = contextRef.get();
                                            if (webView == null || context == null) {
                                                return;
                                            }
                                            // evaluateJavascript exists only from KitKat on; older
                                            // versions run the javascript: URL through loadUrl.
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                                webView.evaluateJavascript(js, null);
                                            } else {
                                                webView.loadUrl(js);
                                            }
                                        } catch (Throwable e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    };
                    // A denied call still gets a reply, the access-denied error, so the page is
                    // answered for this id.
                    if (!enableAction) {
                        if (!TextUtils.isEmpty(webView.getUrl())) {
                            HybridLog.getInstance().logWithDefaultTag("不在白名单内的url：" + webView.getUrl() + "调用了Hybrid：" + targetStr);
                        }
                        Log.d("Hybrid", "不是白名单域名，不支持hybrid调用");
                        callback.actionDidFinish(HybridActionError.getAccessDeniedError(), null);
                        return;
                    } else {
                        hybridAction.doAction(data, webView, context, callback);
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Lenient conversion: a Boolean as is, the exact strings true, t or 1 (case-sensitive, so TRUE
     * gives false), or an Integer above zero; null, Long and anything else give false.
     */
    public boolean toBoolean(Object object) {
        if (object instanceof Boolean) {
            return ((Boolean) object).booleanValue();
        }
        if (object instanceof String) {
            String str = (String) object;
            return str.equals("true") || str.equals("t") || str.equals("1");
        }
        if (object instanceof Integer) {
            int value = ((Integer) object).intValue();
            return value > 0;
        }
        return false;
    }
}
