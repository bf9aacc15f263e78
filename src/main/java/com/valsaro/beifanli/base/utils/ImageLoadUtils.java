/*
 * Thin wrappers that start image loads, either through the app's ImageLoader builder or through
 * GlideFacade. The ImageLoader variants differ only in the options they set: loadImage sets a
 * thumb size and a placeholder, loadImageWithPlaceholder sets only the placeholder, and
 * loadImageDefault sets neither. The Glide variants load into a view or a caller's target, several
 * of them with DiskCacheStrategy.ALL.
 */
package com.valsaro.beifanli.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.valsaro.minebex.imageloader.okhttp.GlideFacade;
import com.valsaro.minebex.utils.LogUtils;
import com.valsaro.beifanli.base.imageload.ImageLoader;

public class ImageLoadUtils {
    /**
     * 加载图片
     */
    public static void loadImage(Context context, String imageUrl, ImageView imageView) {
        ImageLoader loader = new ImageLoader();
        loader.setContext(context)
                .setImageUrl(imageUrl)
                .setThumbSize(ImageLoader.THUMB_SIZE)
                .setPlaceHolder(ImageLoader.PLACE_HOLDER)
                .load(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, String imageUrl, ImageView imageView) {
        ImageLoader loader = new ImageLoader();
        loader.setContext(context)
                .setImageUrl(imageUrl)
                .setPlaceHolder(ImageLoader.PLACE_HOLDER)
                .load(imageView);
    }

    /**
     * 加载图片到ImageView并设置磁盘缓存策略
     */
    public static void loadImageWithDiskCache(Context context, String imageUrl, ImageView imageView) {
        // Unlike loadImage, no thumb size or placeholder is applied here.
        GlideFacade.withContext(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
    }

    public static void loadIntoTarget(Context context, String imageUrl, Target target) {
        // No disk cache strategy is set, so the library default applies, and the caller's target
        // receives a Bitmap.
        GlideFacade.withContext(context).asBitmap().load(imageUrl).into(target);
    }

    public static void cacheImage(Context context, String imageUrl, ImageView imageView) {
        // The bitmap is only loaded and logged, so the call just fills the cache. When the view is
        // already laid out, the request is sized to its width and height.
        if (imageView != null && imageView.getWidth() != 0 && imageView.getHeight() != 0) {
            GlideFacade.withContext(context).asBitmap().load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>(imageView.getWidth(), imageView.getHeight()) {
                @Override
                public void onResourceReady(Bitmap resource, Transition transition) {
                    logCacheSuccess(resource, transition);
                }

                public void logCacheSuccess(Bitmap resource, Transition<? super Bitmap> transition) {
                    LogUtils.debug("buge_chacheImg", "cacheImg successed");
                }
            });
        } else {
            // Before layout the width or height is 0, so an unsized target is used instead.
            GlideFacade.withContext(context).asBitmap().load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition transition) {
                    logCacheSuccess(resource, transition);
                }

                public void logCacheSuccess(Bitmap resource, Transition<? super Bitmap> transition) {
                    LogUtils.debug("buge_chacheImg", "cacheImg successed");
                }
            });
        }
    }

    public static void loadIntoSimpleTarget(Context context, String imageUrl, SimpleTarget<Bitmap> target) {
        GlideFacade.withContext(context).asBitmap().load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(target);
    }

    /**
     * 默认加载图片
     */
    public static void loadImageDefault(Context context, String imageUrl, ImageView imageView) {
        ImageLoader loader = new ImageLoader();
        loader.setContext(context)
                .setImageUrl(imageUrl)
                .load(imageView);
    }

    public static void loadImageAutoGif(Context context, String imageUrl, ImageView imageView) {
        // A null context loads nothing and leaves the view unchanged.
        if (context == null) {
            return;
        }
        // Only a lowercase ".gif" suffix takes the Glide branch, so "a.GIF", an empty URL and a
        // null URL all go to loadImageDefault.
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.endsWith(".gif")) {
            Glide.with(context)
                    .asGif()
                    .load(imageUrl)
                    .into(imageView);
        } else {
            loadImageDefault(context, imageUrl, imageView);
        }
    }
}
