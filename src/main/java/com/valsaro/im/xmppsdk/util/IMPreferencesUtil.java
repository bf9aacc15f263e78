/*
 * The IM client's own preferences (the session it logged in with).
 */
package com.valsaro.im.xmppsdk.util;

import android.content.Context;

public class IMPreferencesUtil {

    private static final String PREF_NAME = "im_preferences";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
