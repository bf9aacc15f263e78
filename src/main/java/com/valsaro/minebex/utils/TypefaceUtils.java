/*
 * The typefaces labels, titles and prices are drawn with: the platform's default face, in a given
 * style (Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC) when one is asked for.
 */
package com.valsaro.minebex.utils;

import android.content.res.Resources;
import android.graphics.Typeface;

public class TypefaceUtils {

    public static Typeface getDefaultTypeface(Resources resources) {
        return Typeface.DEFAULT;
    }

    public static Typeface getTypeface(Resources resources, int style) {
        return Typeface.create(getDefaultTypeface(resources), style);
    }
}
