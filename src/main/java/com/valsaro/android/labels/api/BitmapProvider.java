/*
 * Fetches an image label's picture, blocking, at the given size; called off the main thread.
 */
package com.valsaro.android.labels.api;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapProvider {
    Bitmap getBitmap(Context context, String url, int width, int height);
}
