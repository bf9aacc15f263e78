/*
 * The ImageLoader entry under the name some callers use.
 */
package com.valsaro.minebex.imageloader;

import android.content.Context;

public class ImageLoaderFactory {

    public static ImageRequest with(Context context) {
        return ImageLoader.with(context);
    }
}
