/*
 * Holds shared constants for the logging module and helpers for preparing tracking URLs.
 * replacePlaceholders fills __NAME__ tokens in a URL, using either a fixed value or a value from
 * an appInfo map. The app name it inserts is encoded once with urlEncode. base64Decode turns an
 * encoded value back into text.
 */
package com.valsaro.minebex.rtlog.util;

import android.util.Base64;

import java.net.URLEncoder;
import java.util.Map;

/**
 * Utility methods for RtLog
 */
public class RtLogUtil {

    // Status codes
    public static final String STATUS_OK = "MZ_OK";
    public static final String STATUS_RP = "MZ_RP";
    public static final String STATUS_DB_ERROR = "DB_ERROR";

    // Event types
    public static final String AD_SHOW_EVENT = "ad_show";
    public static final String EVENT_CLICK = "event_click";

    // Event categories
    public static final String EVENT_CATEGORY = "event";
    public static final String COMMON_CATEGORY = "common";

    // Batch configuration
    public static final int BATCH_SIZE = 5;
    public static final long FLUSH_INTERVAL = 50;

    // Placeholders
    public static final String OS_PLACEHOLDER = "__OS__";
    public static final String IMEI_PLACEHOLDER = "__IMEI__";
    public static final String ANDROID_ID_PLACEHOLDER = "__ANDROIDID__";
    public static final String ANDROID_ID1_PLACEHOLDER = "__ANDROIDID1__";
    public static final String MAC_PLACEHOLDER = "__MAC__";
    public static final String MAC1_PLACEHOLDER = "__MAC1__";
    public static final String APP_PLACEHOLDER = "__APP__";
    public static final String REQUEST_ID_PLACEHOLDER = "__REQUESTID__";

    private static final String ZERO_VALUE = "0";
    /**
     * Computed once when the class loads; urlEncode reads no static field, so declaring this
     * before other constants does no harm.
     */
    private static final String APP_VALUE = urlEncode("ExampleApp");

    // Retry delays
    public static final long[] RETRY_DELAYS = {5000, 30000, 60000};

    // All placeholders array
    public static final String[] PLACEHOLDERS = {
        OS_PLACEHOLDER,
        IMEI_PLACEHOLDER,
        ANDROID_ID_PLACEHOLDER,
        ANDROID_ID1_PLACEHOLDER,
        MAC_PLACEHOLDER,
        MAC1_PLACEHOLDER,
        APP_PLACEHOLDER,
        REQUEST_ID_PLACEHOLDER
    };

    private RtLogUtil() {
    }

    /**
     * Replace placeholders in URL with actual values
     */
    public static String replacePlaceholders(String url, Map<String, String> appInfo) {
        // Each token is handled once, in array order; __ANDROIDID__ is not a substring of
        // __ANDROIDID1__, nor __MAC__ of __MAC1__, so replacing the shorter token first leaves the
        // longer one intact.
        for (String placeholder : PLACEHOLDERS) {
            // The url must not be null, because contains is called on it directly.
            if (url.contains(placeholder)) {
                if (OS_PLACEHOLDER.equals(placeholder)) {
                    url = url.replace(placeholder, ZERO_VALUE);
                } else if (APP_PLACEHOLDER.equals(placeholder)) {
                    url = url.replace(placeholder, APP_VALUE);
                } else if (IMEI_PLACEHOLDER.equals(placeholder)) {
                    if (appInfo != null && appInfo.get("imei") != null) {
                        // Map values go in as given, not URL-encoded; a missing key or a null map
                        // replaces the token with the empty string. Example:
                        // "os=__OS__&imei=__IMEI__" with imei "123" becomes "os=0&imei=123".
                        url = url.replace(placeholder, appInfo.get("imei"));
                    } else {
                        url = url.replace(placeholder, "");
                    }
                } else if (ANDROID_ID_PLACEHOLDER.equals(placeholder)) {
                    if (appInfo != null && appInfo.get("android_id") != null) {
                        url = url.replace(placeholder, appInfo.get("android_id"));
                    } else {
                        url = url.replace(placeholder, "");
                    }
                } else if (ANDROID_ID1_PLACEHOLDER.equals(placeholder)) {
                    if (appInfo != null && appInfo.get("android_id1") != null) {
                        url = url.replace(placeholder, appInfo.get("android_id1"));
                    } else {
                        url = url.replace(placeholder, "");
                    }
                } else if (MAC_PLACEHOLDER.equals(placeholder)) {
                    if (appInfo != null && appInfo.get("mac") != null) {
                        url = url.replace(placeholder, appInfo.get("mac"));
                    } else {
                        url = url.replace(placeholder, "");
                    }
                } else if (MAC1_PLACEHOLDER.equals(placeholder)) {
                    if (appInfo != null && appInfo.get("mac1") != null) {
                        url = url.replace(placeholder, appInfo.get("mac1"));
                    } else {
                        url = url.replace(placeholder, "");
                    }
                } else if (REQUEST_ID_PLACEHOLDER.equals(placeholder)) {
                    if (appInfo != null && appInfo.get("android_id1") != null) {
                        url = url.replace(placeholder, appInfo.get("android_id1") + System.currentTimeMillis());
                    } else {
                        url = url.replace(placeholder, "");
                    }
                }
            }
        }
        // Remove any remaining placeholders
        return url.replaceAll("__\\w+__", "");
    }

    /**
     * Encodes in form-urlencoded style, so "Example App" becomes "Example+App"; null input and any
     * encoding error both yield null.
     */
    public static String urlEncode(String text) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decode base64-encoded value
     */
    public static String base64Decode(String value) {
        try {
            // Decodes with Base64.DEFAULT and reads the bytes as UTF-8. If decoding throws, for
            // example on input that is not valid Base64, the original string is returned
            // unchanged, so the result alone does not show whether decoding happened.
            byte[] input = Base64.decode(value, Base64.DEFAULT);
            return new String(input, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }
}
