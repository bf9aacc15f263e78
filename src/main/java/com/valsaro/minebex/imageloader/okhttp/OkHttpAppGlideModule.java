/*
 * Gives Glide its app-wide setup: default options that prefer ARGB_8888 decoding, ERROR-level
 * logging when ImageLoader.useErrorLogLevel is set, a fixed view-tag id, and a 250 MB disk cache
 * named "glide". registerComponents plugs OkHttpImageLoader.OkHttpLoaderFactory into the registry
 * for InputStream data, and calls the webp integration's registerComponents only when ImageLoader.webpEnabled is
 * set.
 */
package com.valsaro.minebex.imageloader.okhttp;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.webp.WebpGlideLibraryModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.valsaro.minebex.imageloader.ImageLoader;
import com.valsaro.minebex.imageloader.R;

import java.io.InputStream;

public class OkHttpAppGlideModule extends AppGlideModule {

    /**
     * 本地图片缓存大小250M
     */
    private int diskCacheSize = 250 * 1024 * 1024;

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        RequestOptions options = new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).disallowHardwareConfig();
        builder.setDefaultRequestOptions(options);
        if (ImageLoader.useErrorLogLevel) {
            builder.setLogLevel(Log.ERROR);
        }
        // Glide keeps its request on views under this id, which leaves the plain view tag free for
        // app code.
        ViewTarget.setTagId(R.id.glide_view_target_id);

        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide", diskCacheSize));
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpImageLoader.OkHttpLoaderFactory());
        if (ImageLoader.webpEnabled) {
            new WebpGlideLibraryModule().registerComponents(context, glide, registry);
        }
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Returning false stops Glide from also reading modules declared in the manifest, so only
        // this module's settings apply.
        return false;
    }
}
