/*
 * Allocates a bitmap, returning null rather than throwing when a dimension is not positive or
 * allocation keeps failing.
 */
package com.valsaro.minebex.debugdevelopsdk.debugdevelop.helper;

import android.graphics.Bitmap;

/**
 * 本文件的作用：创建Bitmap
 */
public class BitmapUtils {

    /**
     * 安全创建bitmap[一直尝试创建，直到成功,最多3次]
     */
    public static Bitmap createBitmapSafely(int w, int h, Bitmap.Config config) {
        DebugHelper.requireNonNull(config, "config");
        if (w <= 0) {
            new IllegalArgumentException("w can not be <= 0").printStackTrace();
            return null;
        }
        if (h <= 0) {
            new IllegalArgumentException("h can not be <= 0").printStackTrace();
            return null;
        }

        // Three attempts at most; any Throwable, such as an out-of-memory error, requests a GC
        // before retrying, and null follows the third failure.
        for (int i = 0; i < 3; i++) {
            try {
                return Bitmap.createBitmap(w, h, config);
            } catch (Throwable e) {
                Runtime.getRuntime().gc();
            }
        }

        return null;
    }
}
