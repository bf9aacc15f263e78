/*
 * Builds `ACTION_VIEW` intents from uri strings and appends query parameters to uri strings. A
 * static `scheme` must be set before any intent can be built.
 */
package com.valsaro.minebex.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Map;

public class UriUtils {

    public static String scheme = "";

    public static void setScheme(String scheme) {
        UriUtils.scheme = scheme;
    }

    public static Intent buildViewIntent(String uri) {
        //调试日志
        LogUtils.debug("UriController", "uri : " + uri);

        // Null or empty uris give null. So does an unset `scheme`; a set `scheme` only gates the
        // call and does not change the intent.
        if (!TextUtils.isEmpty(uri)) {
            if (TextUtils.isEmpty(scheme)) {
                return null;
            }

            Intent intent = null;
            try {
                Uri data = Uri.parse(uri);
                intent = new Intent(Intent.ACTION_VIEW, data);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return intent;
        }
        return null;
    }

    public static String appendParams(String uri, Map<String, String> map) {
        // The first key gets `?` when the uri has none, and later keys get `&`. Example: `"a/b"`
        // with x=1 and y=2 gives `"a/b?x=1&y=2"`, in the map's iteration order. Keys and values
        // are appended as given, without encoding.
        for (String key : map.keySet()) {
            if (!uri.contains("?"))
                uri += "?" + key + "=" + map.get(key);
            else
                uri += "&" + key + "=" + map.get(key);
        }
        return uri;
    }
}
