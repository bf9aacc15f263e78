/*
 * Wraps a bitmap through BitmapWrapper's constructor and keeps a temporary file name next to it in
 * a public field.
 */
package com.valsaro.beifanli.base.model;

import android.graphics.Bitmap;

import com.valsaro.minebex.utils.imgupload.BitmapWrapper;

public class BitmapTempFile extends BitmapWrapper {

    public String tmpFileName;

    public BitmapTempFile(Bitmap bitmap, String tmpFileName) {
        super(bitmap);
        this.tmpFileName = tmpFileName;
    }
}
