/*
 * Wraps one private SharedPreferences file with typed getters and setters. Strings are stored
 * encrypted through SecurityUtils under a key prefixed with "fix:", while ints, longs, floats and
 * booleans stay plain under the raw key. A string found only under its raw key is returned as is.
 * It is also handed to a single background thread, which rewrites it encrypted under the prefixed
 * key and deletes the plain entry. All writes use apply, so they reach disk asynchronously.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreferenceUtils {
    private static final String TAG = "PreferenceUtils";
    private static SharedPreferences prefs = null;

    public static final String KEY_PUSH_CLICKS = "push_clicks";
    public static final String KEY_PUSH_CLOSED = "push_closed";// 是否已经禁止推送
    public static final String KEY_JINGLE_OPEN = "minebex_jingle_isopen";// 提示铃
    public static final String KEY_ADS_PREVIEW_TIME = "ads_preview_time"; // 广告页 已预览次数
	
	/**
	 * Returns false when the flag was never set.
	 */
	public static boolean isPushClosed(Context cx){
        return getBoolean(cx, KEY_PUSH_CLOSED);
    }
    public static void setPushClosed(Context cx, boolean value){
        putBoolean(cx, KEY_PUSH_CLOSED, value);
    }
    
    public static boolean isJingleOpen(Context cx){
        return getBoolean(cx, KEY_JINGLE_OPEN);
    }
    public static void setJingleOpen(Context cx, boolean value){
        putBoolean(cx, KEY_JINGLE_OPEN, value);
    }

    /**
     * Caches the file statically on first use, so only the first Context passed matters; mode 0 is
     * MODE_PRIVATE.
     */
    public static SharedPreferences getPrefs(Context cx) {
        if (prefs == null) {
            prefs = cx.getSharedPreferences(TAG, 0);
        }
        return prefs;
    }

    public static void putSecureString(Context cx, String key, String value) {
        synchronized (PreferenceUtils.class) {
            SharedPreferences.Editor editor = getPrefs(cx).edit();
            editor.putString(toFixKey(key), SecurityUtils.encrypt(value));
            editor.apply();
        }
    }

    public static void putString(Context cx, String key, String value) {
        // Strings always land under the prefixed key through putSecureString, where getString
        // looks first.
        putSecureString(cx, key, value);
    }

    /**
     * For example, key "token" is stored as "fix:token".
     */
    private static String toFixKey(String key) {
        return "fix:" + key;
    }

    /**
     * Returns an empty string when neither the prefixed nor the raw key exists.
     */
    public static String getString(Context cx, String key) {
        return getStringOrMigrate(cx, key, "");
    }

    /**
     * 获取字符串并解密；旧的未加密值会被迁移为加密存储
     */
    public static String getStringOrMigrate(Context cx, String key, String defaultValue) {
        SharedPreferences prefs = getPrefs(cx);

        // The prefixed entry always wins over a leftover raw one.
        String value = prefs.getString(toFixKey(key), null);
        if (value != null) {
            return SecurityUtils.decrypt(value);
        } else {
		    value = prefs.getString(key, null);
            if (value != null) {
                // The plain value is returned right away; the encrypted copy appears only after
                // the background task has run.
                executor.submit(new FixMigrationTask(cx, key, value));
                return value;
            }
        }
        return defaultValue;
    }

    public static void putInt(Context cx, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(cx).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getInt(Context cx, String key) {
        return getIntOrDefault(cx, key, 0);
    }

    public static void putLong(Context cx, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(cx).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context cx, String key) {
        return getLongOrDefault(cx, key, 0);
    }

    public static long getLongOrDefault(Context cx, String key, long defVal) {
        return getPrefs(cx).getLong(key, defVal);
    }

    /**
     * defVal is unboxed, so it must not be null.
     */
    public static int getIntOrDefault(Context cx, String key, Integer defVal) {
        return getPrefs(cx).getInt(key, defVal);
    }

    public static void putBoolean(Context cx, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(cx).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putFloat(Context cx, String key, float value) {
        SharedPreferences.Editor editor = getPrefs(cx).edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public static float getFloat(Context cx, String key) {
        return getFloatOrDefault(cx, key, 0f);
    }

    public static float getFloatOrDefault(Context cx, String key, float value) {
        return getPrefs(cx).getFloat(key, value);
    }

    public static boolean getBoolean(Context cx, String key) {
        return getBooleanOrDefault(cx, key, false);
    }

    public static boolean getBooleanOrDefault(Context cx, String key, boolean defValue) {
        return getPrefs(cx).getBoolean(key, defValue);
    }

    /**
     * Removes both the raw and the prefixed entry, so a string cannot come back through migration.
     */
    public static void removeKey(Context cx, String key) {
        getPrefs(cx).edit().remove(key).remove(toFixKey(key)).apply();
    }

    public static void clearPrefs(Context cx) {
        getPrefs(cx).edit().clear().apply();
    }

    public static void registerListener(Context cx, SharedPreferences.OnSharedPreferenceChangeListener l) {
        getPrefs(cx).registerOnSharedPreferenceChangeListener(l);
    }

    public static void unregisterListener(Context cx, SharedPreferences.OnSharedPreferenceChangeListener l) {
        getPrefs(cx).unregisterOnSharedPreferenceChangeListener(l);
    }

    /**
     * A single thread, so migrations run one at a time in the order they were submitted.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();

    private static class FixMigrationTask implements Runnable {

        private String key;
        private String value;
        /**
         * Held weakly so a queued migration does not keep the Context alive. If the Context has
         * been collected, the migration is skipped, and the next read of the still-plain key
         * submits it again.
         */
        private WeakReference<Context> contextRef;

        FixMigrationTask(Context context, String key, String value) {
            this.key = key;
            this.value = value;
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            Context context = contextRef.get();
            if (context == null) return;

            synchronized (PreferenceUtils.class) {
                SharedPreferences.Editor editor = getPrefs(context).edit();
                if (!getPrefs(context).contains(toFixKey(key))) {
                    editor.putString(toFixKey(key), SecurityUtils.encrypt(value));
                }
                editor.remove(key); // 删除未加密的 Key
                editor.apply();
            }
        }
    }
}
