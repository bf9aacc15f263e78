/*
 * The analytics library's own preferences (event counter, page source) and their asynchronous
 * write.
 */
package com.minebex.common.analyse;

import android.content.Context;
import android.content.SharedPreferences;

class PrefsHelper {

    private static final String PREFS_NAME = "minebex_analyse";

    static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
