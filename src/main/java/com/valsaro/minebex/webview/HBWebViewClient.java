package com.valsaro.minebex.webview;

import android.webkit.WebViewClient;

/**
 * App 内 WebView 的 WebViewClient 基类（WebViewActivity 的页面回调在其上覆写）。
 */
public class HBWebViewClient extends WebViewClient {
}
