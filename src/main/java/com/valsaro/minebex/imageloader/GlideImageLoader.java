/*
 * Turns an ImageRequest into a Glide request and runs it in one of several ways: into an
 * ImageView, into a Bitmap callback, blocking for a result, or listener-only with or without
 * failure tracking. Every entry point first resolves a Context and skips the load if that Activity
 * is finishing. buildRequest picks a RequestManager from the request's source and loads the URL,
 * URI, resource or file named by its source type, and applyOptions adds placeholder, error,
 * priority, size, fade, transform and disk-cache settings. Failures are reported through
 * ImageLoaderUtils.trackEvent, and large network bitmaps can raise an on-screen warning.
 */
package com.valsaro.minebex.imageloader;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

class GlideImageLoader {

    /**
     * Requires a non-null ImageView, since it is used before loading starts.
     */
    public static void loadInto(final ImageRequest request) {

        final Context context = resolveContext(request);

        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        if(request.getListener() != null) {
            request.getListener().onLoadStarted(request.getImageView());
        }

        // The view's own scale type is saved in a tag only once, so a second load into the same
        // view does not save CENTER_INSIDE as the original; placeholder and error images are then
        // shown CENTER_INSIDE, e.g. a FIT_XY view shows its placeholder centered and goes back to
        // FIT_XY on success.
        if (!request.shouldSkipScaleType()) {
            // 设置placeholder和error所用的,scaleType
            if (request.getImageView().getTag(R.id.image_scale_type) == null) {
                request.getImageView().setTag(R.id.image_scale_type, request.getImageView().getScaleType());
            }
            request.getImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }

        // A colour of 0 means no placeholder colour, so the view background is left as it is.
        if (request.getPlaceholderColor() != 0) {
            request.getImageView().setBackgroundColor(request.getPlaceholderColor());
        }

        RequestListener requestListener = new RequestListener() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                if (!request.shouldSkipScaleType()) {
                    request.getImageView().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }

                if (request.getListener() != null) {
                    request.getListener().onLoadFailed(request.getImageView(), request.getUrl(), e == null ? "" : e.getMessage());
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("url", request.getUrl());
                String errorMessage = e == null ? "" : e.getMessage();
                if (!TextUtils.isEmpty(errorMessage)) {
                    map.put("message", errorMessage);
                }
                try {
                    if (request.getImageView() != null) {
                        // Views without an id are not tagged; otherwise the entry is the id in hex
                        // joined to the URL, e.g. "7f0a0012:" plus the URL.
                        int id = request.getImageView().getId();
                        if (id != 0) {
                            map.put("imageView", Integer.toHexString(id) + ":"
                                    + (request.getUrl() != null ? request.getUrl() : ""));
                        }
                    }
                } catch (Throwable tt) {
                    tt.printStackTrace();
                }

                // Only a .webp URL whose error message contains "code: 404" flips the static
                // ImageRequest.webpEnabled to false for all later requests and is tracked
                // separately; every other failure is tracked as a generic load failure.
                if (request.getUrl() != null && request.getUrl().endsWith(".webp")) {

                    // 判断404
                    if (TextUtils.isEmpty(errorMessage) || !errorMessage.contains("code: 404")) {
                        ImageLoaderUtils.trackEvent("kGlideImageLoadFailed", map);
                    } else {
                        // 404统计
                        ImageRequest.webpEnabled = false;
                        ImageLoaderUtils.trackEvent("kGlideWebpFailed", map);
                    }

                } else {
                    ImageLoaderUtils.trackEvent("kGlideImageLoadFailed", map);
                }

                // Returning false leaves failure handling to Glide, so the target still shows the
                // error drawable.
                return false;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                if (!request.shouldSkipScaleType() && request.getImageView().getTag(R.id.image_scale_type) != null) {
                    request.getImageView()
                            .setScaleType((ImageView.ScaleType) request.getImageView().getTag(R.id.image_scale_type));
                }
                Bitmap resource_ = null;
                // Only a BitmapDrawable yields a Bitmap; other results, such as GIFs, skip the
                // size check and reach the listener as the raw resource.
                if (resource != null && resource instanceof BitmapDrawable) {
                    resource_ = ((BitmapDrawable) resource).getBitmap();
                }

                if (resource_ != null && !TextUtils.isEmpty(request.getUrl()) && request.getUrl().startsWith("http")) {
                    // The size test is a strict pixel count on network URLs, e.g. 2000x1200 gives
                    // 2,400,000 and warns, while 1500x1500 gives exactly 2,250,000 and does not.
                    if(ImageLoader.oversizeWarningEnabled && resource_.getWidth() * resource_.getHeight() > 2250000) {
                        showOversizeWarning(context, request.getUrl(), resource_.getWidth(), resource_.getHeight());
                    }
                }

                if (request.getListener() != null) {
                    request.getListener().onLoadSuccessed(request.getImageView(), request.getUrl(), resource_ != null ? resource_ : resource);
                }

                // Returning false lets Glide set the resource on the ImageView itself.
                return false;
            }
        };
        buildRequest(request).listener(requestListener).into(request.getImageView());

    }

    public static void loadBitmap(final ImageRequest request) {
        final Context context = resolveContext(request);

        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }
        if (request.getBitmapListener() != null) {
            request.getBitmapListener().onLoadStart();
        }

        // Hands back only the Bitmap from a BitmapDrawable result, or the first frame of a GIF;
        // every failure is tracked with a fixed message, since no exception is available here.
        buildRequest(request).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (request.getBitmapListener() != null) {
                    Bitmap bitmap = resource instanceof GifDrawable
                            ? ((GifDrawable) resource).getFirstFrame()
                            : ((BitmapDrawable) resource).getBitmap();
                    request.getBitmapListener().onLoadSuccess(request.getUrl(), bitmap);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                if (request.getBitmapListener() != null) {
                    request.getBitmapListener().onLoadFailed(request.getUrl());
                }

                Map<String, String> map = new HashMap<String, String>();
                map.put("url", request.getUrl());
                map.put("message", "获取bitmap失败");
                ImageLoaderUtils.trackEvent("kGlideImageLoadFailed", map);
            }
        });
    }

    /**
     * Blocks the calling thread until Glide finishes and returns the resource; it returns null if
     * the Activity is finishing, the wait is interrupted or the load fails.
     */
    public static Object loadSync(final ImageRequest request) {
        final Context context = resolveContext(request);

        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return null;
            }
        }

        request.resetTarget();
        try {
            return buildRequest(request)
                    .submit(request.getWidth(), request.getHeight())
                    .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Never touches an ImageView: start, success and failure go only to the request's
     * ImageLoaderListener, and failures are not tracked.
     */
    public static void loadWithListener(final ImageRequest request) {

        final Context context = resolveContext(request);

        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        buildRequest(request).into(new SimpleTarget() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (request.getListener() != null) {
                    request.getListener().onLoadStarted(request.getImageView());
                }
            }

            @Override
            public void onResourceReady(Object resource, Transition transition) {
                Bitmap resource_ = null;
                if (resource != null && resource instanceof BitmapDrawable) {
                    resource_ = ((BitmapDrawable) resource).getBitmap();
                } else if (resource != null && resource instanceof GifDrawable) {
                    // For a GifDrawable the Bitmap comes from its first frame, so GIF results also go
                    // through the oversize check.
                    resource_ = ((GifDrawable) resource).getFirstFrame();
                }
                if (resource_ != null && !TextUtils.isEmpty(request.getUrl()) && request.getUrl().startsWith("http")) {
                    if(ImageLoader.oversizeWarningEnabled && resource_.getWidth() * resource_.getHeight() > 2250000) {
                        showOversizeWarning(context, request.getUrl(), resource_.getWidth(), resource_.getHeight());
                    }
                }

                if (request.getListener() != null) {
                    request.getListener().onLoadSuccessed(request.getImageView(), request.getUrl(), resource_ != null ? resource_ : resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (request.getListener() != null) {
                    request.getListener().onLoadFailed(request.getImageView(), request.getUrl(), "");
                }
            }
        });
    }

    /**
     * Same flow as loadWithListener, but failures are also tracked when a Context can be resolved.
     */
    public static void loadWithListenerReport(final ImageRequest request) {

        final Context context = resolveContext(request);

        if (context != null && context instanceof Activity) {
            if (((Activity) context).isFinishing()) {
                return;
            }
        }

        buildRequest(request).into(new SimpleTarget() {
            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                if (request.getListener() != null) {
                    request.getListener().onLoadStarted(request.getImageView());
                }
            }

            @Override
            public void onResourceReady(Object resource, Transition transition) {
                Bitmap resource_ = null;
                if (resource != null && resource instanceof BitmapDrawable) {
                    resource_ = ((BitmapDrawable) resource).getBitmap();
                } else if (resource != null && resource instanceof GifDrawable) {
                    resource_ = ((GifDrawable) resource).getFirstFrame();
                }
                if (resource_ != null && !TextUtils.isEmpty(request.getUrl()) && request.getUrl().startsWith("http")) {
                    if(ImageLoader.oversizeWarningEnabled && resource_.getWidth() * resource_.getHeight() > 2250000) {
                        showOversizeWarning(context, request.getUrl(), resource_.getWidth(), resource_.getHeight());
                    }
                }

                if (request.getListener() != null) {
                    request.getListener().onLoadSuccessed(request.getImageView(), request.getUrl(), resource_ != null ? resource_ : resource);
                }
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                if (request.getListener() != null) {
                    request.getListener().onLoadFailed(request.getImageView(), request.getUrl(), "");
                }
                Context context = resolveContext(request);
                if (context != null) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("url", request.getUrl());
                    // errorMessage is always empty here, so the tracked map holds only the url.
                    String errorMessage = "";
                    if (!TextUtils.isEmpty(errorMessage)) {
                        map.put("message", errorMessage);
                    }

                    ImageLoaderUtils.trackEvent("kGlideImageLoadFailed", map);
                }
            }
        });
    }

    private static void showOversizeWarning(Context context, String url, int w, int h) {
        Toast.makeText(context, "图片加载尺寸异常，url is " + url, Toast.LENGTH_SHORT).show();
        Log.w("ImageLoader", "width= " + w + " height= " + h + " url = " + url);
    }

    /**
     * Checks Activity before plain Context, then both Fragment types; a Fragment without an
     * Activity, a null source or any other type falls back to the application context.
     */
    public static final Context resolveContext(ImageRequest request) {
        Context context = null;
        if (request.getSource() == null) {
            context = ImageLoaderUtils.getAppContext();
        } else if (request.getSource() instanceof Activity) {
            context = (Activity) request.getSource();
        } else if (request.getSource() instanceof Context) {
            context = (Context) request.getSource();
        } else if (request.getSource() instanceof Fragment) {
            if (((Fragment) request.getSource()).getActivity() != null) {
                context = ((Fragment) request.getSource()).getActivity();
            }
        } else if (request.getSource() instanceof androidx.fragment.app.Fragment) {
            if (((androidx.fragment.app.Fragment) request.getSource()).getActivity() != null) {
                context = ((androidx.fragment.app.Fragment) request.getSource()).getActivity();
            }
        }
        return context != null ? context : ImageLoaderUtils.getAppContext();
    }

    public static void clearMemory(Context context) {
        try {
            Glide.get(context).clearMemory();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trimMemory(Context context){
        try {
            Glide.get(context).trimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike resolveContext, an unknown source or a Fragment without an Activity gets the
     * application context only while oversizeWarningEnabled is false; otherwise, or when
     * Glide.with throws, requestManager stays null and an IllegalStateException is thrown.
     */
    private static RequestBuilder buildRequest(ImageRequest request) {
        RequestManager requestManager = null;
        try {
            if (request.getSource() == null) {
                requestManager = Glide.with(ImageLoaderUtils.getAppContext());
            } else if (request.getSource() instanceof Activity) {
                requestManager = Glide.with((Activity) request.getSource());
            } else if (request.getSource() instanceof Context) {
                requestManager = Glide.with((Context) request.getSource());
            } else if (request.getSource() instanceof Fragment
                    && ((Fragment) request.getSource()).getActivity() != null) {
                requestManager = Glide.with((Fragment) request.getSource());
            } else if (request.getSource() instanceof androidx.fragment.app.Fragment
                    && ((androidx.fragment.app.Fragment) request.getSource()).getActivity() != null) {
                requestManager = Glide.with((androidx.fragment.app.Fragment) request.getSource());
            } else if (!ImageLoader.oversizeWarningEnabled) {
                requestManager = Glide.with(ImageLoaderUtils.getAppContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requestManager == null) {
            throw new IllegalStateException("requestManager was null");
        }
        RequestBuilder drawableTypeRequest = null;

        // Codes 0 to 3 select URL, URI, resource id or File; any other code leaves the builder
        // null and throws below.
        switch (request.getSourceType()) {
            case 0:
                drawableTypeRequest = requestManager.load(request.getUrl());
                break;
            case 1:
                drawableTypeRequest = requestManager.load(request.getUri());
                break;
            case 2:
                drawableTypeRequest = requestManager.load(Integer.valueOf(request.getResourceId()));
                break;
            case 3:
                drawableTypeRequest = requestManager.load(request.getFile());
                break;
        }

        if (drawableTypeRequest == null) {
            throw new IllegalStateException("drawableTypeRequest == null");
        }

        return applyOptions(request, drawableTypeRequest);
    }

    /**
     * Integer.MIN_VALUE marks an unset placeholder, error or size, so only values the caller set
     * are applied; the thumbnail multiplier is applied to the builder itself, while the other
     * settings go into requestOptions.
     */
    private static RequestBuilder applyOptions(ImageRequest request, RequestBuilder drawableTypeRequest) {
        RequestOptions requestOptions = new RequestOptions();
        if (request.getPlaceholderRes() != Integer.MIN_VALUE) {
            requestOptions = requestOptions.placeholder(request.getPlaceholderRes());
        }
        if (request.getErrorRes() != Integer.MIN_VALUE) {
            requestOptions = requestOptions.error(request.getErrorRes());
        }
        Priority priority = null;
        // Codes 0 to 3 map from IMMEDIATE down to LOW; any other code sets no priority, so Glide's
        // default is kept.
        switch (request.getPriorityCode()) {
            case 0:
                priority = Priority.IMMEDIATE;
                break;
            case 1:
                priority = Priority.HIGH;
                break;
            case 2:
                priority = Priority.NORMAL;
                break;
            case 3:
                priority = Priority.LOW;
                break;
        }

        if (request.getThumbnailMultiplier() > 0) {
            drawableTypeRequest = drawableTypeRequest.thumbnail(request.getThumbnailMultiplier());
        }

        if (priority != null) {
            requestOptions = requestOptions.priority(priority);
        }

        // Size is overridden only when both width and height are positive, e.g. 300x0 leaves the
        // loaded size unchanged.
        if (request.getWidth() != Integer.MIN_VALUE && request.getHeight() != Integer.MIN_VALUE && request.getWidth() > 0 && request.getHeight() > 0) {
            requestOptions = requestOptions.override(request.getWidth(), request.getHeight());
        }

        if (request.getFadeMode() == 1 && request.getFadeType() != 3) {
            requestOptions = requestOptions.dontAnimate();
        }

        if (request.getTransformType() == -2147483646) {
            requestOptions = requestOptions.centerCrop();
        } else if (request.getTransformType() == -2147483647) {
            requestOptions = requestOptions.circleCrop();
        }

        // Three specific codes choose the ALL, RESOURCE or DATA strategy, and every other code,
        // including unset, falls through to AUTOMATIC.
        requestOptions = requestOptions.diskCacheStrategy(request.getDiskCacheCode() == -2147483647 ? DiskCacheStrategy.ALL :
                request.getDiskCacheCode() == -2147483645 ? DiskCacheStrategy.RESOURCE :
                        request.getDiskCacheCode() == -2147483646 ? DiskCacheStrategy.DATA : DiskCacheStrategy.AUTOMATIC);

        drawableTypeRequest.apply(requestOptions);

        return drawableTypeRequest;
    }
}
