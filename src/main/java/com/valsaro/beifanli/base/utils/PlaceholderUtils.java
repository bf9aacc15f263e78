package com.valsaro.beifanli.base.utils;

import android.graphics.Bitmap;

/**
 * The icon a web page gets while it has none of its own (an empty 1x1 picture, made once).
 */
public class PlaceholderUtils {

    private static Bitmap placeholder;

    public static synchronized Bitmap getPlaceholderBitmap() {
        if (placeholder == null) {
            placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return placeholder;
    }
}
