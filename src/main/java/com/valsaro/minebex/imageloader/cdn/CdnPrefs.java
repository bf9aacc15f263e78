/*
 * Stores one CDN host name with its write time in the private "cdn_cache" preferences, and returns
 * it only while it is fresh; an empty string stands for a missing or expired entry.
 */
package com.valsaro.minebex.imageloader.cdn;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CdnPrefs {

    private static final String PREFS_NAME = "cdn_cache";
    private static final String KEY_CDN_NAME = "cdn_name";
    private static final String KEY_CDN_TIME = "cdn_time";

    /**
     * cache expire time
     */
    private static final long CACHE_EXPIRE_MS = 1000 * 60 * 60 * 24 * 2;// 2 days

    /**
     * A null context or an empty name is ignored, so this method can overwrite the entry but never
     * clear it; the name and timestamp are written together in one synchronous commit.
     */
    public static void saveCdnName(Context context, String cdnName) {
        if (context == null || TextUtils.isEmpty(cdnName)) {
            return;
        }
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(KEY_CDN_NAME, cdnName);
        editor.putLong(KEY_CDN_TIME, System.currentTimeMillis());
        editor.commit();
    }

    public static String getCdnName(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String cdnName = settings.getString(KEY_CDN_NAME, "");
        long lastUpdateTime = settings.getLong(KEY_CDN_TIME, 0);
        // Expiry is two days, 172,800,000 ms: a name saved at t and read at t plus 49 hours comes
        // back empty. A timestamp in the future gives a negative age, so it still counts as fresh.
        if (TextUtils.isEmpty(cdnName) || lastUpdateTime == 0
                || (System.currentTimeMillis() - lastUpdateTime) > CACHE_EXPIRE_MS) {
            return "";
        }
        return cdnName;
    }
}
