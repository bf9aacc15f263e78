/*
 * Entry for issue trackers; its parse reads the "key|value" text from toString back into a
 * KeyValuePair, or null.
 */
package com.minebex.android.feedback.model;

/**
 * 问题类型（tracker）的 id 和名称
 */
public class KeyValuePair extends KeyValueEntry {

    public KeyValuePair(String value, String key) {
        super(value, key);
    }

    public static KeyValuePair parse(String text) {
        String[] kv = split(text);
        return kv == null ? null : new KeyValuePair(kv[1], kv[0]);
    }
}
