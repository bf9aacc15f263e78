/* Stand-in for the Weex SDK (com.taobao.weex, not served by any registry; a renderer with its own JS engine). Colour strings as CSS writes them. */
package com.taobao.weex.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class WXResourceUtils {
    /** #rgb, #rrggbb, #aarrggbb, rgb(r,g,b), rgba(r,g,b,a) or a colour name; Integer.MIN_VALUE when none of these. */
    public static int getColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Integer.MIN_VALUE;
        }
        String value = color.trim().toLowerCase();
        try {
            if (value.length() == 4 && value.charAt(0) == '#') {
                value = "#" + value.charAt(1) + value.charAt(1) + value.charAt(2) + value.charAt(2) + value.charAt(3) + value.charAt(3);
            }
            if (value.startsWith("rgb")) {
                String[] parts = value.substring(value.indexOf('(') + 1, value.indexOf(')')).split(",");
                int alpha = parts.length > 3 ? Math.round(Float.parseFloat(parts[3].trim()) * 255) : 255;
                return Color.argb(alpha, Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()), Integer.parseInt(parts[2].trim()));
            }
            return Color.parseColor(value);
        } catch (RuntimeException e) {
            return Integer.MIN_VALUE;
        }
    }
}
