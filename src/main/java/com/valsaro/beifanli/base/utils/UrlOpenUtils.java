package com.valsaro.beifanli.base.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

/**
 * Opens a page that an outside app could not open: the fallback (schema) URL when there is one
 * and the app can open it, else the page's own URL, both through the app's router with the ad's
 * extras.
 */
public final class UrlOpenUtils {

    private UrlOpenUtils() {
    }

    public static boolean openUrl(Context context, String url, String schemaUrl, Bundle adBundle) {
        if (context == null) {
            return false;
        }
        if (!TextUtils.isEmpty(schemaUrl) && Router.open(context, schemaUrl, adBundle)) {
            return true;
        }
        return Router.open(context, url, adBundle);
    }
}
