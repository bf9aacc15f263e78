/*
 * The decoded, rotated bitmap that is about to be uploaded.
 */
package com.valsaro.minebex.utils.imgupload;

import android.graphics.Bitmap;

public class BitmapWrapper {
    public final Bitmap bitmap;

    public BitmapWrapper(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
