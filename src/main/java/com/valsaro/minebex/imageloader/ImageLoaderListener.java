package com.valsaro.minebex.imageloader;

import android.view.View;

/**
 * Callbacks tied to a View for image loads: started, failed with message, succeeded.
 */
public interface ImageLoaderListener {
    void onLoadStarted(View view);

    void onLoadFailed(View view, String url, String message);

    void onLoadSuccessed(View view, String url, Object bitmapList);
}
