/*
 * The app's entry to image loading: with(source) starts an ImageRequest tied to an Activity,
 * Fragment or Context, and the static switches and cache calls act on the shared Glide instance
 * that OkHttpAppGlideModule sets up.
 */
package com.valsaro.minebex.imageloader;

import android.app.Fragment;
import android.content.Context;
import android.os.Build;

import com.bumptech.glide.Glide;

import java.util.Map;

public class ImageLoader {

    /**
     * Off switch for optional image loads (e.g. a guide's local picture).
     */
    public static boolean isEnabled = true;

    /**
     * Debug builds warn, with a toast, about network images above 1500x1500 pixels.
     */
    public static boolean oversizeWarningEnabled = false;

    /**
     * Config switch: ask for WebP images and register Glide's WebP module.
     */
    public static boolean webpEnabled = false;

    /**
     * Whether this device decodes WebP (lossless and alpha from API 18).
     */
    public static final boolean supportWebp = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

    /**
     * Glide logs errors only.
     */
    public static boolean useErrorLogLevel = false;

    private static Map<String, Object> webpConfig;

    public static ImageRequest with(Context context) {
        return new ImageRequest(context);
    }

    public static ImageRequest with(Fragment fragment) {
        return new ImageRequest(fragment);
    }

    public static ImageRequest with(androidx.fragment.app.Fragment fragment) {
        return new ImageRequest(fragment);
    }

    public static void setDebug(boolean debug) {
        oversizeWarningEnabled = debug;
    }

    /**
     * Listeners that read results as Bitmap ask for Bitmap mode.
     */
    public static void setCompatEnabled(boolean enabled) {
        ImageRequest.needsBitmapMode = enabled;
    }

    public static void setUseWebP(boolean useWebP) {
        webpEnabled = useWebP;
    }

    public static void setWebpConfig(Map<String, Object> config) {
        webpConfig = config;
    }

    public static Map<String, Object> getWebpConfig() {
        return webpConfig;
    }

    public static void pauseLoading(Context context) {
        Glide.with(context).pauseRequests();
    }

    public static void resumeLoading(Context context) {
        Glide.with(context).resumeRequests();
    }

    public static void clearMemoryCache(Context context) {
        GlideImageLoader.clearMemory(context);
    }

    /**
     * Glide clears its disk cache off the main thread only, so this runs on its own thread.
     */
    public static void clearDiskCache(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(context).clearDiskCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "ImageLoader-clearDisk").start();
    }

    public static void clearCache(Context context) {
        clearMemoryCache(context);
        clearDiskCache(context);
    }
}
