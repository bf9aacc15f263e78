/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). Conversion of the loosely typed values JS sends. */
package com.taobao.weex.utils;

import android.text.TextUtils;

/**
 * Strips only a trailing px before parsing, while the Weex SDK's getFloat also converts wx units;
 * here such a value does not parse and gives the default.
 */
public class WXUtils {
    public static String getString(Object value, String defaultValue) {
        return value == null ? defaultValue : value.toString();
    }

    public static Boolean getBoolean(Object value, Boolean defaultValue) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        String text = getString(value, null);
        if ("true".equals(text)) {
            return true;
        }
        if ("false".equals(text)) {
            return false;
        }
        return defaultValue;
    }

    public static Float getFloat(Object value, Float defaultValue) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        String text = getString(value, null);
        if (TextUtils.isEmpty(text)) {
            return defaultValue;
        }
        text = text.trim();
        if (text.endsWith("px")) {
            text = text.substring(0, text.length() - 2);
        }
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Integer getInteger(Object value, Integer defaultValue) {
        Float number = getFloat(value, null);
        return number == null ? defaultValue : Integer.valueOf(number.intValue());
    }

    public static int getInt(Object value) {
        return getInteger(value, 0);
    }
}
