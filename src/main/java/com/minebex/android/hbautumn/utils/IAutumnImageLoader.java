/*
 * Image operations that AutumnImageLoader forwards to once an implementation is registered;
 * loadBitmap reports its outcome through AutumnImageLoader.AtmnImageListener.
 */
package com.minebex.android.hbautumn.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public interface IAutumnImageLoader {
    void preloadImage(Context context, String imageURL);

    void setBackground(View target, String imageURL);

    void loadImage(ImageView imageView, String imageURL);

    void displayImage(ImageView imageView, String imageURL);

    void loadBitmap(Context appContext, String url, AutumnImageLoader.AtmnImageListener listener);
}
