/*
 * Holds one header name and value that page JavaScript supplies through setExtraInfoHead, for
 * native code to read later; each call replaces the previous pair.
 */
package com.valsaro.beifanli.compat.webview;

import android.webkit.JavascriptInterface;

public class ExtraInfoBridge {
    private String extraKey;
    private String extraValue;

    /**
     * The annotation exposes this method to page scripts, and WebView calls it on its own
     * background thread.
     */
    @JavascriptInterface
    public void setExtraInfoHead(String key, String value) {
        setExtraKey(key);
        setExtraValue(value);
    }

    public String getExtraKey() {
        return extraKey;
    }

    public void setExtraKey(String extraKey) {
        this.extraKey = extraKey;
    }

    public String getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(String extraValue) {
        this.extraValue = extraValue;
    }
}
