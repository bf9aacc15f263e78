package com.minebex.android.feedback.model;

import android.text.TextUtils;

/**
 * 一个 id（key）和它的显示名（value），如项目成员。toString 的形式 "key|value" 可由 parse 读回。
 */
public class KeyValueEntry {
    private static final char SEPARATOR = '|';

    public final String value;
    public final String key;

    public KeyValueEntry(String value, String key) {
        this.value = value;
        this.key = key;
    }

    /**
     * null for text that is empty or was not written by toString
     */
    public static KeyValueEntry parse(String text) {
        String[] kv = split(text);
        return kv == null ? null : new KeyValueEntry(kv[1], kv[0]);
    }

    /**
     * {key, value}, or null
     */
    protected static String[] split(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        int index = text.indexOf(SEPARATOR);
        if (index <= 0) {
            return null;
        }
        return new String[]{text.substring(0, index), text.substring(index + 1)};
    }

    @Override
    public String toString() {
        return key + SEPARATOR + value;
    }
}
