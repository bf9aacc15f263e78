/*
 * Parses color strings with Color.parseColor and falls back to a second color string when the
 * first is empty or cannot be parsed.
 */
package com.valsaro.minebex.bizview.util;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {

    public static final int parseColorOrFallback(String color, String fallback) {
        int parseColor;
        if (TextUtils.isEmpty(color)) {
            // The fallback is parsed without a catch, so an invalid fallback still throws.
            parseColor = Color.parseColor(fallback);
        } else {
            try {
                // parseColor throws IllegalArgumentException for unknown strings, which sends
                // control to the fallback.
                parseColor = Color.parseColor(color);
            } catch (Exception e) {
                e.printStackTrace();
                parseColor = Color.parseColor(fallback);
            }
        }

        return parseColor;
    }

    public static final int parseColorOrTransparent(String color) {
        // "#00000000" is ARGB with alpha zero, so bad or missing input gives fully transparent.
        return parseColorOrFallback(color, "#00000000");
    }
}
