/*
 * Entry for projects; its parse reads the "key|value" text back into a KeyValueRecord, or null
 * when there is no key.
 */
package com.minebex.android.feedback.model;

/**
 * 项目的 id 和名称
 */
public class KeyValueRecord extends KeyValueEntry {

    public KeyValueRecord(String value, String key) {
        super(value, key);
    }

    public static KeyValueRecord parse(String text) {
        String[] kv = split(text);
        return kv == null ? null : new KeyValueRecord(kv[1], kv[0]);
    }
}
