/*
 * Opens links to the app's own web site (UrlHostConfig.mainHost or one of its subdomains) in the
 * app's web view instead of leaving them unhandled.
 */
package com.valsaro.minebex.utils.url;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valsaro.minebex.utils.IntentHelper;

public class ExtraUrlHandler extends UrlHandler {

    @Override
    public boolean canHandle(String url) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(UrlHostConfig.mainHost)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equals(scheme) || "https".equals(scheme))) {
            return false;
        }
        return host.equals(UrlHostConfig.mainHost) || host.endsWith("." + UrlHostConfig.mainHost);
    }

    @Override
    public boolean handle(String url, Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = IntentHelper.getWebviewIntent(context);
        intent.putExtra("url", url);
        context.startActivity(intent);
        return true;
    }
}
