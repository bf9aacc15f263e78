/*
 * One image load, built step by step from ImageLoader.with(source): what to load (a URL, Uri,
 * resource or file), how (placeholder, error image, size, crop, animation) and where to (an
 * ImageView, a listener, or a blocking call). The terminal calls hand the request to
 * GlideImageLoader. Integer.MIN_VALUE marks every option the caller left unset.
 */
package com.valsaro.minebex.imageloader;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

public class ImageRequest {

    static final int UNSET = Integer.MIN_VALUE;
    static final int TRANSFORM_CIRCLE = Integer.MIN_VALUE + 1;
    static final int TRANSFORM_CENTER_CROP = Integer.MIN_VALUE + 2;

    private static final int SOURCE_URL = 0;
    private static final int SOURCE_URI = 1;
    private static final int SOURCE_RESOURCE = 2;
    private static final int SOURCE_FILE = 3;

    /**
     * Placeholder and error image of every request that does not choose its own; set at start-up.
     */
    public static int defaultPlaceholderRes = UNSET;

    /**
     * Cleared when a .webp image answers 404, so that later requests stop asking for WebP.
     */
    public static volatile boolean webpEnabled = true;

    /**
     * Whether callers that read the result as a Bitmap ask for Bitmap mode (ImageLoader's compat
     * switch).
     */
    public static boolean needsBitmapMode = false;

    private final Object source;
    private int sourceType = SOURCE_URL;
    private String url;
    private String urlSuffix;
    private Uri uri;
    private int resourceId;
    private File file;

    private ImageView imageView;
    private ImageLoaderListener listener;
    private BitmapLoaderListener bitmapListener;

    private int placeholderRes = defaultPlaceholderRes;
    private int errorRes = UNSET;
    private int placeholderColor;
    private int width = UNSET;
    private int height = UNSET;
    private int priorityCode = UNSET;
    private float thumbnailMultiplier;
    private int fadeMode;
    private int fadeType;
    private int transformType = UNSET;
    private int diskCacheCode = UNSET;
    private boolean skipScaleType;

    ImageRequest(Object source) {
        this.source = source;
    }

    /**
     * A fresh request for the same source, without this one's settings.
     */
    public ImageRequest newRequest() {
        return new ImageRequest(source);
    }

    public ImageRequest load(String url) {
        this.sourceType = SOURCE_URL;
        this.url = url;
        return this;
    }

    public ImageRequest load(Uri uri) {
        this.sourceType = SOURCE_URI;
        this.uri = uri;
        this.url = uri == null ? null : uri.toString();
        return this;
    }

    public ImageRequest load(File file) {
        this.sourceType = SOURCE_FILE;
        this.file = file;
        this.url = file == null ? null : file.getPath();
        return this;
    }

    public ImageRequest loadResource(int resId) {
        this.sourceType = SOURCE_RESOURCE;
        this.resourceId = resId;
        return this;
    }

    /**
     * Appended to a network URL, e.g. a CDN size rule such as "!750x350.jpg".
     */
    public ImageRequest urlSuffix(String suffix) {
        this.urlSuffix = suffix;
        return this;
    }

    public ImageRequest placeholder(int resId) {
        this.placeholderRes = resId;
        return this;
    }

    public ImageRequest noPlaceholder() {
        this.placeholderRes = UNSET;
        return this;
    }

    public ImageRequest error(int resId) {
        this.errorRes = resId;
        return this;
    }

    /**
     * The app's default placeholder, also shown when loading fails.
     */
    public ImageRequest defaultOptions() {
        this.placeholderRes = defaultPlaceholderRes;
        this.errorRes = defaultPlaceholderRes;
        return this;
    }

    public ImageRequest applyDefaults() {
        return defaultOptions();
    }

    public ImageRequest applyDefaultOptions() {
        return defaultOptions();
    }

    public ImageRequest withDefaults() {
        return defaultOptions();
    }

    public ImageRequest resize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ImageRequest centerCrop() {
        this.transformType = TRANSFORM_CENTER_CROP;
        return this;
    }

    /**
     * No transformation: the view's own scale type fits the image.
     */
    public ImageRequest fitCenter() {
        this.transformType = UNSET;
        return this;
    }

    public ImageRequest asCircle() {
        this.transformType = TRANSFORM_CIRCLE;
        return this;
    }

    /**
     * A small inline icon: no placeholder, and the view keeps its scale type throughout.
     */
    public ImageRequest asIcon() {
        this.placeholderRes = UNSET;
        this.skipScaleType = true;
        return this;
    }

    /**
     * Results already reach listeners as Bitmap whenever the image is one (GlideImageLoader
     * unwraps the drawable), so nothing changes here.
     */
    public ImageRequest asBitmap() {
        return this;
    }

    public ImageRequest dontAnimate() {
        this.fadeMode = 1;
        return this;
    }

    public ImageRequest noAnimation() {
        return dontAnimate();
    }

    public ImageRequest listener(ImageLoaderListener listener) {
        this.listener = listener;
        return this;
    }

    public ImageRequest setListener(ImageLoaderListener listener) {
        return listener(listener);
    }

    /**
     * Loads into the view, with placeholder and error image, and tells the listener.
     */
    public void into(ImageView imageView) {
        this.imageView = imageView;
        GlideImageLoader.loadInto(this);
    }

    /**
     * Loads the image as a Bitmap for the listener only.
     */
    public void into(BitmapLoaderListener bitmapListener) {
        this.bitmapListener = bitmapListener;
        GlideImageLoader.loadBitmap(this);
    }

    /**
     * Loads for the listener only; a failure is also tracked.
     */
    public void fetch() {
        GlideImageLoader.loadWithListenerReport(this);
    }

    /**
     * Loads for the listener only.
     */
    public void start() {
        GlideImageLoader.loadWithListener(this);
    }

    public void execute() {
        start();
    }

    public void prefetch() {
        start();
    }

    /**
     * Blocks until the image is loaded and returns it (a Drawable), or null; not on the main thread.
     */
    public Object getSync() {
        return GlideImageLoader.loadSync(this);
    }

    public Object fetchSync() {
        return getSync();
    }

    void resetTarget() {
        this.imageView = null;
    }

    public Object getSource() {
        return source;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getUrl() {
        if (sourceType == SOURCE_URL && !TextUtils.isEmpty(urlSuffix) && !TextUtils.isEmpty(url)
                && url.startsWith("http") && !url.endsWith(urlSuffix)) {
            return url + urlSuffix;
        }
        return url;
    }

    public Uri getUri() {
        return uri;
    }

    public int getResourceId() {
        return resourceId;
    }

    public File getFile() {
        return file;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public ImageLoaderListener getListener() {
        return listener;
    }

    public BitmapLoaderListener getBitmapListener() {
        return bitmapListener;
    }

    public boolean shouldSkipScaleType() {
        return skipScaleType;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public int getPlaceholderColor() {
        return placeholderColor;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPriorityCode() {
        return priorityCode;
    }

    public float getThumbnailMultiplier() {
        return thumbnailMultiplier;
    }

    public int getFadeMode() {
        return fadeMode;
    }

    public int getFadeType() {
        return fadeType;
    }

    public int getTransformType() {
        return transformType;
    }

    public int getDiskCacheCode() {
        return diskCacheCode;
    }
}
