package com.valsaro.minebex.imageloader;

import android.graphics.Bitmap;

/**
 * Callbacks for loading a raw Bitmap: start, failure by URL, success.
 */
public interface BitmapLoaderListener {
    void onLoadStart();
    void onLoadFailed(String url);
    void onLoadSuccess(String url, Bitmap bitmap);
}
