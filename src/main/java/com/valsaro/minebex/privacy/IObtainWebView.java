/*
 * Contract for anything that can hand out its WebView instance.
 */
package com.valsaro.minebex.privacy;

import android.webkit.WebView;

public interface IObtainWebView {
    WebView getWebView();
}
