/*
 * Stand-in for the Glide WebP integration's library module (served by no registry reached here).
 * Glide already decodes still WebP images through the platform's BitmapFactory, which covers the
 * app's .webp URLs; animated WebP needs the integration's native decoder, which is not rebuilt,
 * so this module registers nothing beyond Glide's defaults.
 */
package com.bumptech.glide.integration.webp;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.LibraryGlideModule;

public class WebpGlideLibraryModule extends LibraryGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
