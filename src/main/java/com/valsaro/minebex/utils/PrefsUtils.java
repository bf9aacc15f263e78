/*
 * Static wrappers around `SharedPreferences` files, kept in a cache by file name. Plain getters
 * and putters read and write one key, and each write uses `apply`. Secure strings are stored
 * encrypted under a prefixed key. A read that finds only an old plaintext value returns it and
 * queues a background rewrite into the encrypted form.
 */
package com.valsaro.minebex.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SharedPreferences工具类
 */
public class PrefsUtils {

    /**
     * Keyed by file name only, so the `Context` passed on later calls for the same name is
     * ignored.
     */
    private static Map<String, SharedPreferences> prefsCache = new ConcurrentHashMap<>();

    /**
     * A single thread runs `FixWriteTask`s one after another, in the order they were submitted.
     */
    private static ExecutorService writeExecutor = Executors.newSingleThreadExecutor();

    private static SharedPreferences openPrefs(Context context, String name) {
        SharedPreferences prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        prefsCache.put(name, prefs);
        return prefs;
    }

    public static SharedPreferences getPrefs(Context context, String name) {
        if (context == null || name == null) {
            throw new IllegalArgumentException("params can not null!");
        }

        // Both arguments are required; a null throws `IllegalArgumentException` before any cache
        // access.
        return prefsCache.get(name) != null ? prefsCache.get(name) : openPrefs(context, name);
    }

    /**
     * 加密存储，禁止存储代码控制的敏感信息
     */
    public static synchronized void putSecureString(Context context, String name, String key, String value) {
        // The value goes under `secureKey(key)`. Any plaintext value under the bare key is left in
        // place until `getSecureString` or `removePref` touches it.
        SharedPreferences.Editor editor = getPrefs(context, name).edit();
        editor.putString(secureKey(key), SecurityUtils.encrypt(value));
        editor.apply();
    }

    /**
     * 返回空字符串
     */
    public static String getSecureString(Context context, String name, String key) {
        return getSecureString(context, name, key, "");
    }

    //返回你想返回的默认值
    public static String getSecureString(Context context, String name, String key, String defaultValue) {
        SharedPreferences prefs = getPrefs(context, name);
        // Looks up `"fix:" + key` first. Only a missing encrypted entry leads to the plaintext
        // fallback.
        String value = prefs.getString(secureKey(key), null);
        if (value == null) {
            // 保证数据安全，某些版本上可能以明文存储
            value = prefs.getString(key, null);
            // Example: `"fix:a"` is absent but `"a"` holds `"x"`. The call returns `"x"`
            // unencrypted now, and the task later writes the encrypted `"fix:a"` and removes
            // `"a"`.
            if (value != null) {
                writeExecutor.submit(new FixWriteTask(context, name, key, value));  // 修复数据
                return value;
            }
            return defaultValue;
        }
        // The stored ciphertext is decrypted on every read; results are not cached.
        return SecurityUtils.decrypt(value);
    }

    public static void putInt(Context context, String name, String key, int value) {
        SharedPreferences.Editor editor = getPrefs(context, name).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Defaults to 0 when the key is absent.
     */
    public static int getInt(Context context, String name, String key) {
        return getInt(context, name, key, 0);
    }

    public static void putLong(Context context, String name, String key, long value) {
        SharedPreferences.Editor editor = getPrefs(context, name).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static long getLong(Context context, String name, String key) {
        return getLong(context, name, key, 0);
    }

    public static long getLong(Context context, String name, String key, long defaultValue) {
        return getPrefs(context, name).getLong(key, defaultValue);
    }

    /**
     * The default is a boxed `Integer`, so passing null throws `NullPointerException` when it is
     * unboxed.
     */
    public static int getInt(Context context, String name, String key, Integer defaultValue) {
        return getPrefs(context, name).getInt(key, defaultValue);
    }

    /**
     * 保存Boolean到SharedPrference
     */
    public static void putBoolean(Context context, String name, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context, name).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putFloat(Context context, String name, String key, float value) {
        SharedPreferences.Editor editor = getPrefs(context, name).edit();
        editor.putFloat(key, value);
        editor.apply();
    }


    public static float getFloat(Context context, String name, String key) {
        return getFloat(context, name, key, 0);
    }

    public static float getFloat(Context context, String name, String key, float defaultValue) {
        return getPrefs(context, name).getFloat(key, defaultValue);
    }


    /**
     * 获取SharedPreference中的Boolean值
     */
    public static boolean getBoolean(Context context, String name, String key) {
        return getBoolean(context, name, key, false);
    }


    public static boolean getBoolean(Context context, String name, String key, boolean defaultValue) {
        return getPrefs(context, name).getBoolean(key, defaultValue);
    }

    /**
     * Clears every key in the named file, plain and secure alike.
     */
    public static void clearPrefs(Context context, String name) {
        getPrefs(context, name).edit().clear().apply();
    }

    /**
     * Removes both the plaintext key and its `"fix:"` form, so a secure string cannot come back
     * from the plaintext fallback.
     */
    public static void removePref(Context context, String name, String key) {
        getPrefs(context, name).edit().remove(key)
                .remove(secureKey(key))
                .apply();
    }

    /**
     * Prefix that keeps encrypted entries apart from plaintext entries under the same logical key.
     */
    private static String secureKey(String key) {
        return "fix:" + key;
    }

    /**
     * Moves one plaintext value into its encrypted key and removes the plaintext. It holds the
     * `Context` only weakly.
     */
    private static class FixWriteTask implements Runnable {

        private String prefName;
        private String key;
        private String value;
        private WeakReference<Context> contextRef;

        FixWriteTask(Context context, String prefName, String key, String value) {
            this.prefName = prefName;
            this.key = key;
            this.value = value;
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            // If the `Context` has been collected, nothing is rewritten; the plaintext stays and
            // triggers another fix on the next read.
            Context context = contextRef.get();
            if (context == null) {
                return;
            }
            synchronized (PrefsUtils.class) {
                SharedPreferences prefs = getPrefs(context, prefName);
                SharedPreferences.Editor editor = prefs.edit();
                if (!prefs.contains(secureKey(key))) {
                    editor.putString(secureKey(key), SecurityUtils.encrypt(value));
                }
                editor.remove(key);
                editor.apply();
            }
        }

    }


}
