/*
 * Owns one lazily built OkHttpClient shared by the app and runs NetRequests through it
 * synchronously or asynchronously. Interceptors, DNS, proxy, event listener, timeouts and the
 * certificate setting go into a static builder that is read only when the client is built. So
 * init(Context) and all setters must run before the first getClient call, or after reset(). Every
 * send path builds the okhttp Request from the NetRequest and notifies the optional monitor. Most
 * paths then go through handleResponse, which maps non-success status codes to ErrorTipException,
 * and async results reach the request on the main thread through the shared ResponseDispatcher.
 */
package com.valsaro.minebex.netlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetClient {

    public static final long DEFAULT_TIMEOUT = 30;
    /**
     * 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an int before it widens to long.
     */
    public static final long CACHE_SIZE = 500 * 1024 * 1024;//500m
    /**
     * volatile so that the double-checked locking in ensureInitialized hands a fully built client
     * to other threads.
     */
    private static volatile OkHttpClient client;

    /**
     * Shared across rebuilds: interceptors added before the first build stay on the builder and
     * are applied again after reset.
     */
    private static OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private static boolean trustAllCerts = false;

    private static long connectTimeout = DEFAULT_TIMEOUT;

    private static long readTimeout = DEFAULT_TIMEOUT;

    private static long writeTimeout = DEFAULT_TIMEOUT;

    public static boolean loggingEnabled = false;

    private static Context appContext;

    private static INetLibMonitor monitor;
    private static IAppState appState;

    /**
     * Created at class load with a main-looper Handler, so all dispatched deliveries run on the UI
     * thread.
     */
    private static ResponseDispatcher dispatcher = new ResponseDispatcher(new Handler(Looper.getMainLooper()));

    public static OkHttpClient getClient() {
        ensureInitialized();
        return client;
    }

    public static void setConnectTimeout(long timeout) {
        connectTimeout = timeout;
    }

    public static void setReadTimeout(long timeout) {
        readTimeout = timeout;
    }

    public static void setWriteTimeout(long timeout) {
        writeTimeout = timeout;
    }

    public static void ensureInitialized() {
        // Without init the cache directory cannot be resolved, so building fails fast here.
        if (appContext == null) {
            throw new RuntimeException("set context before init.");
        }
        if (client == null) {
            synchronized (NetClient.class) {
                // The second null check inside the lock stops two threads that both saw null from
                // building twice.
                if (client == null) {
                    // Cache Directory
                    builder.connectTimeout(connectTimeout, TimeUnit.SECONDS)
                            .readTimeout(readTimeout, TimeUnit.SECONDS)
                            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                            .followRedirects(true)
                            .retryOnConnectionFailure(true)
                            .cache(new Cache(new File(appContext.getExternalCacheDir(), "okhttp"), CACHE_SIZE));
                    // Must run before build(): it only changes the builder, so calling it later
                    // would not affect this client.
                    initSsl();

                    client = builder.build();
                }
            }
        }
    }

    /**
     * 清空当前的OkHttpClient，下次使用时重新创建
     */
    public static void reset() {
        // Only drops the reference, so calls already on the old client keep running; the next
        // getClient rebuilds from the same builder with the current timeouts.
        client = null;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The settings that init(Config) takes; the app's NetClientConfig is one.
     */
    public interface Config {
        Context getContext();
    }

    public static void init(Config config) {
        init(config.getContext());
    }

    public static void setTrustAllCerts(boolean trustAll) {
        trustAllCerts = trustAll;
    }

    public static boolean isTrustAllCerts() {
        return trustAllCerts;
    }

    /**
     * 添加全局拦截器
     */
    public static OkHttpClient.Builder addInterceptor(Interceptor interceptor) {
        if (interceptor == null) {
            throw new IllegalArgumentException("interceptor can not null");
        }
        // Throws once a client exists, because changes to the builder would not reach an already
        // built client.
        checkNotInitialized();
        builder.addInterceptor(interceptor);
        return builder;
    }

    /**
     * 添加network拦截器
     */
    public static OkHttpClient.Builder addNetworkInterceptor(Interceptor interceptor) {
        if (interceptor == null) {
            throw new IllegalArgumentException("interceptor can not null");
        }
        checkNotInitialized();
        builder.addNetworkInterceptor(interceptor);
        return builder;
    }

    /**
     * 设置dns解析
     */
    public static OkHttpClient.Builder setDns(Dns dns) {
        if (dns == null) {
            throw new IllegalArgumentException("dns can not null");
        }
        checkNotInitialized();
        builder.dns(dns);
        return builder;
    }

    /**
     * 设置代理
     */
    public static OkHttpClient.Builder setProxy(Proxy proxy) {
        if (proxy == null) {
            throw new IllegalArgumentException("proxy can not null");
        }
        checkNotInitialized();
        builder.proxy(proxy);
        return builder;
    }

    public static OkHttpClient.Builder setEventListenerFactory(EventListener.Factory eventListenerFactory) {
        if (eventListenerFactory == null) {
            throw new IllegalArgumentException("eventListenerFactory can not null");
        }
        checkNotInitialized();
        builder.eventListenerFactory(eventListenerFactory);
        return builder;
    }

    public static void cancelByTag(Object tag) {
        // Does nothing before the client is built or for a null tag; it matches with tag.equals
        // against each call's request tag and cancels both queued and running calls.
        if (client != null && tag != null) {
            for (Call call : client.dispatcher().queuedCalls()) {
                if (tag.equals(call.request().tag()))
                    call.cancel();
            }
            for (Call call : client.dispatcher().runningCalls()) {
                if (tag.equals(call.request().tag()))
                    call.cancel();
            }
        }
    }

    public static void setMonitor(INetLibMonitor netMonitor) {
        monitor = netMonitor;
    }

    public static void removeMonitor() {
        if (monitor != null) {
            monitor = null;
        }
    }

    public static void setAppState(IAppState appState) {
        NetClient.appState = appState;
    }

    public static int getAppState() {
        if (appState != null) {
            return appState.getState();
        }

        // Without a registered IAppState the app is reported as active.
        return IAppState.STATE_ACTIVE;
    }

    public static void enqueue(NetRequest request) {
        enqueue2(request);
    }

    public static void send(NetRequest request) {
        enqueue2(request);
    }

    public static Response execute(NetRequest request) {
        return execute2(request);
    }

    public static Response executeSync(NetRequest request) {
        return execute2(request);
    }

    public static void enqueue2(final NetRequest request) {
        final Request httpRequest = request.build();
        if (monitor != null) {
            monitor.onRequest(httpRequest);
        }

        // Callbacks run on OkHttp's dispatcher threads; on failure the monitor is notified, then
        // the IOException is posted to the request.
        NetClient.getClient().newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                INetLibMonitor currentMonitor = monitor;
                if (currentMonitor != null) {
                    currentMonitor.onRequestFailed(httpRequest, e);
                }
                // A request that asks for it is answered from the okhttp cache when it holds one.
                if (request.isLoadCacheIfNetError()) {
                    try {
                        Response cached = NetClient.getClient().newCall(request.buildCacheRequest()).execute();
                        if (cached.isSuccessful()) {
                            dispatcher.dispatchResponse(request, cached);
                            return;
                        }
                        cached.close();
                    } catch (Exception ignored) {
                    }
                }
                dispatcher.dispatchError(request, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Any exception thrown by handleResponse is delivered as an error instead of
                // escaping into OkHttp's callback.
                try {
                    handleResponse(request, response, true);
                } catch (Exception e) {
                    dispatcher.dispatchError(request, e);
                }

            }
        });
    }

    /**
     * Blocks the calling thread and returns the response, closed if not successful, or null on
     * exception; in that case the error is still posted to the request on the main thread.
     */
    public static Response execute2(NetRequest request) {
        Response response = null;

        final Request httpRequest = request.build();
        if (monitor != null) {
            monitor.onRequest(httpRequest);
        }

        try {
            response = NetClient.getClient().newCall(httpRequest).execute();
            return handleResponse(request, response, false);
        } catch (Exception e) {
            dispatcher.dispatch(request, null, e);
            return null;
        }
    }

    /**
     * Same as execute2 but through NoRedirectClient, so a 3xx reaches handleResponse and is
     * treated as a hijacked request instead of being followed.
     */
    public static Response executeNoRedirect(NetRequest request) {
        final Request httpRequest = request.build();
        if (monitor != null) {
            monitor.onRequest(httpRequest);
        }

        try {
            return handleResponse(request, NoRedirectClient.getClient(appContext).newCall(httpRequest).execute(), false);
        } catch (Exception e) {
            dispatcher.dispatch(request, null, e);
            return null;
        }
    }

    /**
     * Bypasses handleResponse and the dispatcher: the monitor sees only the outgoing request,
     * status codes are not checked, and any exception yields null with nothing delivered.
     */
    public static Response executeRaw(NetRequest request) {
        final okhttp3.Request httpRequest = request.build();
        if (monitor != null) {
            monitor.onRequest(httpRequest);
        }
        try {
            return NetClient.getClient().newCall(httpRequest).execute();
        } catch (Exception e) {
            return null;
        }
    }

    private static void initSsl() {
        // Replaces the builder's SSL socket factory only when trustAllCerts is set; the new
        // factory uses the platform's default X509 trust manager, and any failure leaves the
        // builder's defaults in place.
        if (trustAllCerts) {
            try {
                final X509TrustManager[] trustManagers = new X509TrustManager[]{
                        defaultTrustManager()
                };
                SSLContext sslContext = null;
                try {
                    // Tries TLSv1.2, then TLSv1.1, then generic TLS; if even TLS is unavailable,
                    // the outer catch handles the exception.
                    sslContext = SSLContext.getInstance("TLSv1.2");
                } catch (NoSuchAlgorithmException e1) {
                    try {
                        sslContext = SSLContext.getInstance("TLSv1.1");
                    } catch (NoSuchAlgorithmException e2) {
                        sslContext = SSLContext.getInstance("TLS");
                    }
                }
                sslContext.init(null, trustManagers, new SecureRandom());
                // Create an ssl socket factory with the platform trust manager
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                builder.sslSocketFactory(sslSocketFactory, trustManagers[0]);
            } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
                e.printStackTrace();
            }
        }
    }

    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default trust store.
        factory.init((KeyStore) null);
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                return (X509TrustManager) manager;
            }
        }
        throw new KeyStoreException("no X509TrustManager available");
    }

    private static void checkNotInitialized() {
        if (client != null) {
            throw new OkHttpClientHadInitedException("params must set before OKHttpClient init!");
        }
    }

    /**
     * Reports the response to the monitor with a freshly built Request, then splits on status. A
     * success is passed on, and dispatched if async. Otherwise an ErrorTipException is chosen by
     * status code, the body is closed, the code is stored on the exception, and the error is
     * dispatched only if async. The response is returned either way, so sync callers must check
     * isSuccessful themselves.
     */
    private static Response handleResponse(NetRequest request, Response response, boolean isAsync) throws IOException {
        INetLibMonitor currentMonitor = monitor;
        if (currentMonitor != null) {
            currentMonitor.onResponse(request.build(), response);
        }

        if (response.isSuccessful()) {
            if (isAsync) {
                dispatcher.dispatchResponse(request, response);
            }
            return response;
        }

        ErrorTipException exception;
        // The main client follows redirects, so a redirect status usually arrives here through
        // executeNoRedirect; for example, a 302 there gets the hijack message.
        if (response.isRedirect()) {
            exception = new ErrorTipException("当前请求被劫持");
        } else {
            switch (response.code()) {
                case 408:
                case 504: {
                    exception = new ErrorTipException("网络超时");
                    break;
                }
                case 403:
                case 406:
                case 405:
                case 404:
                case 400: {
                    exception = new ErrorTipException("请求资源失效");
                    break;
                }
                case 500:
                case 501:
                case 502:
                case 503: {
                    exception = new ErrorTipException("服务器异常");
                    break;
                }
                default: {
                    exception = new ErrorTipException("网络服务繁忙");
                }
            }
        }

        if (response.body() != null) {
            // Closing releases the connection, so a sync caller gets back a response whose body is
            // already closed.
            response.close();
        }

        // Stores the HTTP status, for example 504, on the exception so receivers can tell apart
        // codes that share a message.
        exception.mResposeCode = response.code();
        if (isAsync) {
            dispatcher.dispatchError(request, exception);
        }
        return response;
    }
}
