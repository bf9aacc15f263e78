/*
 * Static facade that forwards image requests to one IAutumnImageLoader registered through
 * setImageLoader. Until a loader is registered, each method returns without doing anything.
 */
package com.minebex.android.hbautumn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

/**
 * @Description: 图片加载Manager
 */
public class AutumnImageLoader {

    /**
     * Shared by every caller; it is set once and never reset.
     */
    private static IAutumnImageLoader imageLoader;

    /**
     * 预加载图片
     *
     * @param context  上下文context
     * @param imageURL 图片url
     */
    public static void preloadImage(Context context, String imageURL) {
        if (imageLoader == null) {
            return;
        }
        imageLoader.preloadImage(context, imageURL);
    }

    /**
     * 设置View的background图片
     *
     * @param target   原始View
     * @param imageURL 图片url
     */
    public static void setBackground(View target, String imageURL) {
        if (imageLoader == null) {
            return;
        }
        imageLoader.setBackground(target, imageURL);
    }

    public static void loadImage(ImageView imageView, String imageURL) {
        if (imageLoader == null) {
            return;
        }
        imageLoader.loadImage(imageView, imageURL);
    }

    public static void displayImage(ImageView imageView, String imageURL) {
        if (imageLoader == null) {
            return;
        }
        imageLoader.displayImage(imageView, imageURL);
    }

    /**
     * Without a registered loader neither listener callback runs, so a caller waiting on the
     * listener gets no result.
     */
    public static void loadBitmap(Context context, String imageURL, final AtmnImageListener listener) {
        if (imageLoader == null) {
            return;
        }
        imageLoader.loadBitmap(context, imageURL, listener);
    }

    /**
     * The first non-null loader wins and later calls are ignored; passing null leaves the slot
     * open.
     */
    public static void setImageLoader(IAutumnImageLoader loader) {
        if (imageLoader == null) {
            imageLoader = loader;
        }
    }

    /**
     * Receives the outcome of loadBitmap: onSuccess with the bitmap, or onFailure.
     */
    public interface AtmnImageListener {
        void onFailure();

        void onSuccess(Bitmap bitmap);
    }
}
