/*
 * Native action run for a page message; it reports its outcome through the supplied callback.
 */
package com.valsaro.android.hbhybrid;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * webview 调用的原生接口
 *
 */
public interface HybridAction {
    void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback);
}
