/*
 * Builds and runs one image request: the chained setters fill fields, then load keeps the view and
 * requests the URL with the optional thumbnail suffix appended. If that suffixed request fails,
 * its failure callback posts one more request for the bare URL to the main thread. That second
 * request has no listener, so at most one retry happens. A null context, or an Activity that is
 * finishing or destroyed, makes a request log and return without loading.
 */
package com.valsaro.beifanli.base.imageload;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.valsaro.beifanli.base.R;

/**
 * 图片加载
 */
public class ImageLoader {
    private static final String TAG = "ImageLoader";
    private Context context;
    private String imageUrl;
    private ImageView imageView;

    private PlaceHolder placeHolder;
    /**
     * 缩略图尺寸，跟图片中的后缀有对应关系
     */
    private ImageSize thumbSize;
    /**
     * 是否转换为圆形图片
     */
    private boolean circleCrop;

    // 默认缩略图尺寸后缀。
    public static final ImageSize THUMB_SIZE = new ImageSize("_320x320q75.jpg_.webp");
    // 加载图片时，占位图。
    public static final PlaceHolder LOADING_LARGE = new PlaceHolder(R.drawable.img_loading_bfl_large);
    public static final PlaceHolder PLACE_HOLDER = new PlaceHolder(R.drawable.layer_list_place_holder);
    public static final PlaceHolder LOADING_XSMALL = new PlaceHolder( R.drawable.img_loading_bfl_xsmall);

    /**
     * Setters only store values and return this for chaining. Nothing loads until load is called,
     * and if no context was set the request just logs and returns.
     */
    public ImageLoader setContext(Context context) {
        this.context = context;
        return this;
    }

    public ImageLoader setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public ImageLoader setThumbSize(ImageSize imageSize) {
        this.thumbSize = imageSize;
        return this;
    }

    public ImageLoader setPlaceHolder(PlaceHolder placeHolder) {
        this.placeHolder = placeHolder;
        return this;
    }

    public ImageLoader setCircle(boolean circleCrop) {
        this.circleCrop = circleCrop;
        return this;
    }

    /**
     * Call this last. The view is kept in a field so the retry posted after a failure draws into
     * the same view.
     */
    public void load(ImageView imageView) {
        this.imageView = imageView;
        loadImage();
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        // This is captured as a local so the failure callback knows whether this attempt used the
        // suffix. For example, with THUMB_SIZE set, "a.jpg" is requested as
        // "a.jpg_320x320q75.jpg_.webp" and tag is true.
        boolean tag = thumbSize != null;
        Context context = this.context;
        String url = thumbSize != null ? imageUrl + thumbSize.getSuffix() : imageUrl;
        loadByGlide(context, url, imageView, () -> retryWithoutSize(tag));
    }

    /**
     * 当前使用的@{param tag}为true时重试一次，使用原图加载
     *
     * @param tag 当前使用的是否为拼接尺寸
     */
    private boolean retryWithoutSize(boolean tag) {
        // Only a suffixed attempt retries. The bare-URL attempt has a null listener and never
        // reaches this method, so retries cannot loop.
        if (tag) {
            Log.e(TAG, "load append size image failed");
            // The retry is posted to the main looper instead of being started inside the failure
            // callback. When it runs, it reads context, imageUrl and imageView from the fields, so
            // any values set on this loader in between are the ones used.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    loadByGlide(context, imageUrl, imageView, null);
                }
            });
            // True reports the failure as handled back through onLoadFailed.
            return true;
        }
        return false;
    }


    private void loadByGlide(Context context, String url, ImageView imageView, ImageLoadListener loadListener) {
        Log.d(TAG, "loadByGlide url, " + url);

        if (context == null) {
            Log.w(TAG, "loadByGlide: context is null");
            return;
        }

        // Non-Activity contexts, such as an application context, skip this lifecycle check.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                Log.w(TAG, "loadByGlide: activity is finished");
                return;
            }
        }

        RequestOptions requestOptions = new RequestOptions();
        if (placeHolder != null) {
            requestOptions.placeholder(placeHolder.resId).error(placeHolder.resId);
        }
        if (circleCrop) {
            requestOptions.circleCrop();
        }
        DrawableCrossFadeFactory transitionOptions =
                new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();
        Glide.with(context)
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade(transitionOptions))
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e(TAG, "load image failed, " + (e != null ? e.getMessage() : ""));
                        // The listener's answer becomes the return value of onLoadFailed. Without
                        // a listener, false is returned.
                        if (loadListener != null) {
                            return loadListener.loadFailed();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // False leaves drawing the loaded drawable to the target as usual.
                        return false;
                    }
                })
                .into(imageView);
    }

    public static class PlaceHolder {
        public PlaceHolder(int resId) {
            this.resId = resId;
        }

        public int resId;
    }

    /**
     * The suffix is appended to the URL verbatim, with no separator. THUMB_SIZE is one shared
     * instance, so calling setSuffix on it changes the URL for every loader that uses it.
     */
    public static class ImageSize {
        /**
         * 缩略图后缀.
         */
        private String suffix;

        public ImageSize(String suffix) {
            this.suffix = suffix;
        }

        public String getSuffix() {
            return suffix;
        }

        public void setSuffix(String suffix) {
            this.suffix = suffix;
        }

    }
}
