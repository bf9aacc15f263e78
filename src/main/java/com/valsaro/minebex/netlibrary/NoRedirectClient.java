/*
 * Keeps a second lazily built OkHttpClient that does not follow redirects, used by
 * NetClient.executeNoRedirect. It has its own builder, so NetClient's interceptors, DNS, proxy,
 * event listener and certificate setting are not applied, and its timeouts stay at the 30-second
 * default. It uses the same okhttp cache directory and size and locks on NetClient.class, so its
 * first build never runs at the same time as NetClient's.
 */
package com.valsaro.minebex.netlibrary;

import android.content.Context;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

class NoRedirectClient {

    private static volatile OkHttpClient client;

    private static OkHttpClient.Builder builder = new OkHttpClient.Builder();

    private static long connectTimeout = NetClient.DEFAULT_TIMEOUT;

    private static long readTimeout = NetClient.DEFAULT_TIMEOUT;

    private static long writeTimeout = NetClient.DEFAULT_TIMEOUT;

    public static OkHttpClient getClient(Context context) {
        ensureInitialized(context);
        return client;
    }

    public static void ensureInitialized(Context context) {
        // Only the first non-null context is used for building; after that, later contexts are
        // ignored, and this class has no reset.
        if (context == null) {
            throw new RuntimeException("set context before init.");
        }
        if (client == null) {
            synchronized (NetClient.class) {
                if (client == null) {
                    // Cache Directory
                    builder.connectTimeout(connectTimeout, TimeUnit.SECONDS)
                            .readTimeout(readTimeout, TimeUnit.SECONDS)
                            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                            .followRedirects(false)
                            .retryOnConnectionFailure(true)
                            .cache(new Cache(new File(context.getExternalCacheDir(), "okhttp"), NetClient.CACHE_SIZE));
                    client = builder.build();
                }
            }
        }
    }
}
