/*
 * Supplies Glide with a model loader that downloads GlideUrl images through OkHttp.
 * OkHttpLoaderFactory lazily builds one shared OkHttpClient with 30-second timeouts, an event
 * listener factory, CDN and HTTPS interceptors and, when ImageConfig allows, a TLS socket factory
 * backed by the system trust store. Each loader passes that client to a new OkHttpFetcher for
 * every request. The client is kept in static fields, so setEventListenerFactory must be called
 * before the first client is built. reset clears both references, and the next creation builds a
 * fresh client.
 */
package com.valsaro.minebex.imageloader.okhttp;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.valsaro.minebex.imageloader.cdn.CdnRequestInterceptor;
import com.valsaro.minebex.netlibrary.statistics.StatisticsEventListener;

import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.EventListener;
import okhttp3.OkHttpClient;

/**
 * 基于 OkHttp 的 Glide 图片加载器
 */
public class OkHttpImageLoader implements ModelLoader<GlideUrl, InputStream> {
    /**
     * Used for the connect, write and read timeouts of the shared client.
     */
    private static final int TIMEOUT_SECONDS = 30;

    /**
     * Static, so each constructor call replaces the client used by every loader instance;
     * initDefaultClient and reset also change it for all of them.
     */
    private static OkHttpClient okHttpClient;
    /**
     * Read only while the shared client is being built, so changing it later does not affect a
     * client that already exists.
     */
    private static EventListener.Factory listenerFactory;

    public OkHttpImageLoader(OkHttpClient client) {
        okHttpClient = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
        OkHttpClient client = okHttpClient;
        if (client == null) {
            client = okHttpClient = OkHttpLoaderFactory.createSharedClient();
        }
        return new ModelLoader.LoadData<InputStream>(
                url,
                new OkHttpFetcher(client, url));
    }

    @Override
    public boolean handles(GlideUrl url) {
        // Accepts every GlideUrl, so this loader handles all of them.
        return true;
    }

    /**
     * After this, the next createSharedClient or no-arg factory builds a new client and picks up
     * the current listener factory.
     */
    public static void reset() {
        okHttpClient = null;
        OkHttpLoaderFactory.sharedClient = null;
    }

    public static void setEventListenerFactory(EventListener.Factory factory) {
        // A null factory is ignored, so the previous factory, or the statistics default, stays in
        // effect.
        if (factory == null) return;
        listenerFactory = factory;
    }

    public static void initDefaultClient() {
        // Returns the existing shared client if one has already been built.
        okHttpClient = OkHttpLoaderFactory.createSharedClient();
    }

    /**
     * Factory for reuse http client
     */
    public static class OkHttpLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        private OkHttpClient client;

        /**
         * volatile, so the double-checked locking below publishes the fully built client to other
         * threads.
         */
        private volatile static OkHttpClient sharedClient;

        private static OkHttpClient createSharedClient() {
            // The outer check skips locking once the client exists. The inner check stops a thread
            // that waited on the lock from building a second client.
            if (sharedClient == null) {
                synchronized (OkHttpLoaderFactory.class) {
                    if (sharedClient == null) {
                        OkHttpClient.Builder builder = new OkHttpClient.Builder();
                        // Falls back to StatisticsEventListener.FACTORY when no factory has been
                        // set.
                        builder.eventListenerFactory(listenerFactory == null ? StatisticsEventListener.FACTORY : listenerFactory)
                                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                                .addInterceptor(new CdnRequestInterceptor())
                                .addInterceptor(new HttpsInterceptor());

                        // Must run before build(), because the socket factory is part of the
                        // builder configuration.
                        applySslSocketFactory(builder);

                        sharedClient = builder.build();
                    }
                }
            }
            return sharedClient;
        }

        public OkHttpLoaderFactory() {
            this(createSharedClient());
        }

        public OkHttpLoaderFactory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Every loader gets the same client, and the loader constructor also writes it into
            // the static field.
            return new OkHttpImageLoader(client);
        }

        /**
         * Nothing is released, so the shared client outlives the factory.
         */
        @Override
        public void teardown() {
            // Do nothing.
        }

        private static void applySslSocketFactory(OkHttpClient.Builder builder) {
            // Installs a custom TLS setup only when both ImageConfig checks pass; otherwise OkHttp
            // keeps its default socket factory.
            if (!ImageConfig.isForceHttp() && ImageConfig.httpEnabled) {
                try {
                    // 使用系统默认的证书校验
                    TrustManagerFactory trustManagerFactory =
                            TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory fall back to the platform's default trust
                    // store.
                    trustManagerFactory.init((KeyStore) null);
                    final X509TrustManager[] xTrustArray = new X509TrustManager[]{
                            (X509TrustManager) trustManagerFactory.getTrustManagers()[0]};
                    SSLContext sslContext;
                    try {
                        // Tries TLSv1.2, then TLSv1.1, then generic TLS. If even TLS is
                        // unavailable, the outer catch runs and the builder keeps its defaults.
                        sslContext = SSLContext.getInstance("TLSv1.2");
                    } catch (NoSuchAlgorithmException e) {
                        try {
                            sslContext = SSLContext.getInstance("TLSv1.1");
                        } catch (NoSuchAlgorithmException e1) {
                            sslContext = SSLContext.getInstance("TLS");
                        }
                    }
                    sslContext.init(null, xTrustArray, new SecureRandom());
                    // OkHttp takes the trust manager together with the socket factory that was
                    // initialised with it.
                    builder.sslSocketFactory(sslContext.getSocketFactory(), xTrustArray[0]);
                } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
