/*
 * Process-wide string key/value store with two tiers, chosen by the isPersistent flag on every
 * call. The persistent tier writes through PrefsUtils secure strings into one named preferences
 * file. The memory tier is a HashMap created lazily on the first in-memory put and lost with the
 * process. Every operation rejects or ignores an empty key.
 */
package com.calnerex.beidai.storage;

import android.text.TextUtils;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.utils.PrefsUtils;

import java.util.HashMap;
import java.util.Map;

public class LocalStorage {

    /**
     * These caps apply only to the memory tier, and only once its map exists.
     */
    public static final int MAX_ENTRY_COUNT = 100;
    public static final int MAX_VALUE_LENGTH = 1500;
    private static final String PREF_NAME = "global_local_storage_sp";

    private static LocalStorage instance = null;

    private Map<String, String> memoryMap;

    private LocalStorage() {}

    public static LocalStorage getInstance() {
        if (instance == null) {
            synchronized (LocalStorage.class) {
                if (instance == null) {
                    instance = new LocalStorage();
                }
            }
        }
        return instance;
    }

    public boolean put(boolean isPersistent, String key, String value) {
        // An empty key or value stores nothing and returns false, so an empty string cannot be
        // saved over a key; remove is the way to drop one.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return false;
        }
        if (isPersistent) {
            // The persistent tier has no size or length limits.
            PrefsUtils.putSecureString(AppGlobals.getApplication(), PREF_NAME, key, value);
            return true;
        } else {
            if (memoryMap == null) {
                memoryMap = new HashMap<>();
                memoryMap.put(key, value);
                return true;
            } else {
                // For example, a 1501-character value is rejected here, and so is any put once the
                // map holds more than 100 entries.
                if (value.length() > MAX_VALUE_LENGTH) {
                    return false;
                }
                if (memoryMap.size() > MAX_ENTRY_COUNT) {
                    return false;
                }
                memoryMap.put(key, value);
                return true;
            }
        }
    }

    public String get(boolean isPersistent, String key) {
        if (TextUtils.isEmpty(key)) {
            return "";
        }
        if (isPersistent) {
            return PrefsUtils.getSecureString(AppGlobals.getApplication(), PREF_NAME, key, "");
        } else {
            if (memoryMap == null) {
                return "";
            } else {
                // A key that was never put yields null here, while a store whose map was never
                // created yields an empty string.
                return memoryMap.get(key);
            }
        }
    }

    public void remove(boolean isPersistent, String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (isPersistent) {
            PrefsUtils.removePref(AppGlobals.getApplication(), PREF_NAME, key);
        } else {
            if (memoryMap != null) {
                memoryMap.remove(key);
            }
        }
    }

    public void clear(boolean isPersistent) {
        if (isPersistent) {
            PrefsUtils.clearPrefs(AppGlobals.getApplication(), PREF_NAME);
        } else if (memoryMap != null){
            memoryMap.clear();
        }
    }
}
