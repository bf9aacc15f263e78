/*
 * The reporter's own preferences (its event counter) and their asynchronous write.
 */
package com.minebex.android.reporter.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static final String PREFS_NAME = "minebex_reporter";

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
