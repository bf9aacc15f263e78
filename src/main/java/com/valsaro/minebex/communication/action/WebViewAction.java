/*
 * Delivers a result to a WebView page by building a call to
 * WebViewJavascriptBridge.actionDidFinish with the registration's message ID and the result, then
 * running that script on the WebView's thread. It acts only when the target is a WeakReference
 * that still points to a WebView, which matches how RegisterManager wraps TYPE_WEBVIEW targets.
 */
package com.valsaro.minebex.communication.action;

import android.webkit.WebView;

import com.valsaro.minebex.communication.model.Registration;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class WebViewAction implements SendAction {

    @Override
    public void perform(Registration register, Object result) {
        if (register == null || register.target == null) {
            return;
        }

        WeakReference<?> wr = null;

        if (register.target instanceof WeakReference) {
            wr = (WeakReference<?>) register.target;
        }

        if (wr != null && wr.get() != null && wr.get() instanceof WebView) {

            final WebView webView = (WebView) wr.get();

            // A null result becomes an empty JSONObject, and any JSONObject gets a boolean flag
            // added; this mutates the caller's object, which RegisterManager passes unchanged to
            // every registration of the type.
            if (result == null) {
                result = new JSONObject();
            }
            if (result instanceof JSONObject) {
                try {
                    ((JSONObject) result).put("resuable", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            final String script;
            // Strings are escaped into a quoted literal; every other value is inserted through its
            // toString(), so a JSONObject lands in the script as an object literal.
            if (result instanceof String) {
                // 字符串用单引号包起来传给js
                script = "javascript:WebViewJavascriptBridge.actionDidFinish" + String.format("(%s, null, %s)", register.messageId, toJsStringLiteral((String) result));
            } else {
                //对象正常传递，js可以直接使用
                script = "javascript:WebViewJavascriptBridge.actionDidFinish" + String.format("(%s, null, %s)", register.messageId, result);
            }

            // post queues the script on the WebView's own thread, so the thread that called
            // dispatch does not matter.
            webView.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        // evaluateJavascript exists from API 19 (KITKAT) on; older devices run the
                        // javascript: URL through loadUrl, and any failure is only printed.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                            webView.evaluateJavascript(script, null);
                        } else {
                            webView.loadUrl(script);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('\'');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == ',' || c == '.') {
                sb.append(c);
            } else {
                String hex = Integer.toHexString(c);
                sb.append("\\u");
                for (int j = hex.length(); j < 4; j++) {
                    sb.append('0');
                }
                sb.append(hex);
            }
        }
        sb.append('\'');
        return sb.toString();
    }
}
