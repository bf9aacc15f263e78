/*
 * URL helpers of the Weex pages: the page's fallback (web) URL from its extras, and a bundle URL
 * without its query, so that every request for one bundle is one cache entry.
 */
package com.valsaro.minebex.util;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

public class WeexUrlUtils {

    public static final String KEY_FALLBACK_URL = "fallback_url";

    public static String getWeexFallbackUrl(Bundle bundle) {
        return bundle == null ? null : bundle.getString(KEY_FALLBACK_URL);
    }

    /**
     * The url without its query (and fragment). With onlyJsBundle the query is dropped only from a
     * ".js" bundle URL and any other URL is returned as it is.
     */
    public static String trimUrlQuery(String url, boolean onlyJsBundle) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (onlyJsBundle) {
            String path = Uri.parse(url).getPath();
            if (path == null || !path.endsWith(".js")) {
                return url;
            }
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) end = query;
        if (fragment >= 0 && fragment < end) end = fragment;
        return url.substring(0, end);
    }
}
