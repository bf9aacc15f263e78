/*
 * A pull-to-refresh WebView that every constructor configures the same way: JavaScript, DOM
 * storage and database storage on, zoom and file access off, and a HybridBridge exposed to pages
 * as WebViewJavascriptBridge. The user agent is extended with a hybrid marker and the app version.
 * Pull-to-refresh can be switched off and back on after construction.
 */
package com.valsaro.android.hbhybrid;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.valsaro.android.hbhybrid.utils.HybridUtils;

public class HBWebView extends PullToRefreshWebView {

    public HBWebView(Context context) {
        super(context);
        init();
    }

    public HBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HBWebView(Context context, PullToRefreshBase.Mode mode) {
        super(context, mode);
        init();
    }

    public void init() {
        WebView webView = getRefreshableView();
        // 移除系统默认注入的接口
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // 增加bridge
        webView.addJavascriptInterface(new HybridBridge(webView, getContext()), "WebViewJavascriptBridge");
        // If reading the app version throws, the exception is printed and the user agent keeps its
        // default value.
        try {
            webSettings.setUserAgentString(webSettings.getUserAgentString() + String.format(" Hybrid/1.0.1 Mallapp/%s (Android)",
                    HybridUtils.getAppVersion(getContext())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 禁用掉PullToRefresh
     */
    public void disablePullToRefresh(){
        // Turns off the inner view's own refresh flag as well as the pull mode;
        // enablePullToRefresh reverses both, restoring pulling from the top only.
        getRefreshableView().setEnableRefresh(false);
        this.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    /**
     * Enable PullToRefresh.
     */
    public void enablePullToRefresh(){
        getRefreshableView().setEnableRefresh(true);
        this.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

}
