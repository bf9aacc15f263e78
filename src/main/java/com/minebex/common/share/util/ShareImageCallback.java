/*
 * Callback that receives the bitmap once it is ready to share.
 */
package com.minebex.common.share.util;

import android.graphics.Bitmap;

public interface ShareImageCallback {

    void onImageReady(Bitmap image);
}
