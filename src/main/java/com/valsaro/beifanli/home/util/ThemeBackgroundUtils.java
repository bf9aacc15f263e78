/*
 * Puts a downloaded theme image behind a home header area as its background.
 */
package com.valsaro.beifanli.home.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public class ThemeBackgroundUtils {

    public static void setBackgroundBitmap(Context context, View view, Bitmap bitmap) {
        if (context == null || view == null || bitmap == null) {
            return;
        }
        view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
    }
}
