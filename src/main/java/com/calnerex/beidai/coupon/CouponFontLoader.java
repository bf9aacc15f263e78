/*
 * Loads the number font from assets once and caches it by asset name in a shared map guarded by
 * its own lock, so concurrent callers reuse one Typeface.
 */
package com.calnerex.beidai.coupon;

import android.content.Context;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public class CouponFontLoader {
    private static final SimpleArrayMap<String, Typeface> typefaceCache = new SimpleArrayMap<>();

    public static Typeface getTypeface(Context context) {
        return loadTypeface(context, "number.ttf");
    }

    private static Typeface loadTypeface(Context context, String name) {
        synchronized (typefaceCache) {
            if (!typefaceCache.containsKey(name)) {
                try {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), String.format("fonts/%s", name));
                    typefaceCache.put(name, typeface);
                } catch (RuntimeException e) {
                    return null;
                }
            }
            return typefaceCache.get(name);
        }
    }
}
