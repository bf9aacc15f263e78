/*
 * Web page activity that exposes an ExtraInfoBridge to page scripts under the name "czb" and uses
 * its stored header when handling URLs. handleCustomUrl sends amap.com links to an external
 * viewer. Once a script has set a header key, it reloads other URLs with that header attached.
 */
package com.valsaro.beifanli.compat.webview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valsaro.minebex.analyse.annotations.PageTag;

import java.util.HashMap;
import java.util.Map;

@PageTag(value = "LifeWebActivity", id = true)
public class LifeWebActivity extends WebViewActivity {

    protected ExtraInfoBridge jsBridge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the inherited webView is null, no bridge is created, and handleCustomUrl never adds a
        // header.
        if (webView != null) {
            jsBridge = new ExtraInfoBridge();
            webView.addJavascriptInterface(jsBridge, "czb");
        }
    }

    @Override
    protected boolean handleCustomUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri.getHost() != null && uri.getHost().contains("amap.com")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            startActivity(intent);
            return true;
        } else if (jsBridge != null && jsBridge.getExtraKey() != null) {
            Map<String, String> headers = new HashMap<>();
            headers.put(jsBridge.getExtraKey(), jsBridge.getExtraValue());
            webView.loadUrl(url, headers);
            return true;
        }
        return false;
    }
}
