/*
 * The last built-in handler: a link in another app's scheme (e.g. weixin://, tel:) is handed to
 * whichever installed app opens it. Web links and the app's own schemes are left to the rest of
 * the chain, as is a link no installed app opens.
 */
package com.valsaro.minebex.utils.url;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.valsaro.minebex.AppConfig;

public class FallbackUrlHandler extends UrlHandler {

    @Override
    public boolean canHandle(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return !TextUtils.isEmpty(scheme) && !"http".equals(scheme) && !"https".equals(scheme)
                && !"minebex".equals(scheme) && !"beibeiaction".equals(scheme)
                && !TextUtils.equals(scheme, AppConfig.appName);
    }

    @Override
    public boolean handle(String url, Context context) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            return false;
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
