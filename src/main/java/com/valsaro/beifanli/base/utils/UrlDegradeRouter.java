package com.valsaro.beifanli.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;

/**
 * 降级路由: opens a link in the app that handles it (a mall app's own scheme), and when no
 * installed app does, opens the degrade link (its web page) in this app instead.
 */
public class UrlDegradeRouter {
    private static final UrlDegradeRouter INSTANCE = new UrlDegradeRouter();
    private Context context;

    public static UrlDegradeRouter getInstance() {
        return INSTANCE;
    }

    /** context: what to start activities from when no activity is given; null = the application. */
    public void init(Context context) {
        this.context = context != null ? context.getApplicationContext() : AppGlobals.getApplication();
    }

    public boolean open(Activity activity, String url, String degradeUrl) {
        Context from = activity != null ? activity : (context != null ? context : AppGlobals.getApplication());
        if (from == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!url.startsWith("http") && intent.resolveActivity(from.getPackageManager()) != null) {
            if (!(from instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            from.startActivity(intent);
            return true;
        }
        return Router.open(from, TextUtils.isEmpty(degradeUrl) ? url : degradeUrl);
    }
}
