/*
 * Loads the text of a JavaScript bundle for a URL and passes it to an OnLoadJsCodeListener. The
 * bundle comes from a locally cached file when that is allowed, and otherwise from a network
 * request. getJsCode checks its input and calls onStart on the caller's thread, then does the rest
 * of the work on a shared executor. A cache hit reports success with the flag true. A network
 * result reports success with false. A failed request or an HTTP status of 300 or more reports
 * onError.
 */
package com.valsaro.minebex.weex.utils;

import android.text.TextUtils;

import com.valsaro.minebex.cache.FileUtils;
import com.valsaro.minebex.config.CacheSwitch;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.core.ThreadPools;
import com.valsaro.minebex.module.hybird.WebCacheUtils;
import com.valsaro.minebex.netlibrary.NetClient;
import com.valsaro.minebex.util.WeexUrlUtils;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.weex.WeexConfig;
import com.valsaro.minebex.weex.listener.OnLoadJsCodeListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public final class GetJsCodeUtils {

    public static final int LENGTH_OF_READ_BYTE = 4096;

    public static final int RESPONSE_CODE_OF_ERROR = 300;

    private GetJsCodeUtils() {
    }

    /**
     * When the URL is empty, does not start with "http", or the listener is null, the method
     * returns without calling the listener at all, so the caller sees no onStart and no onError.
     */
    public static void getJsCode(final String url, final int disableCache, final OnLoadJsCodeListener listener) {
        if (TextUtils.isEmpty(url) || null == listener
                || (!url.startsWith("http") && !url.startsWith("https"))) {
            return;
        }

        // onStart runs synchronously before the task is queued, while onSuccess and onError run
        // later on executor or network callback threads.
        listener.onStart();

        ThreadPools.getCommonExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Request.Builder builder = new Request.Builder();
                // The request URL goes through WeexUrlUtils.trimUrlQuery, but the cache lookup
                // further down uses the unmodified url.
                builder.url(WeexUrlUtils.trimUrlQuery(url, true)).get();

                // Use the locally cached bundle when caching is allowed both by the caller and by the config
                WeexConfig weexConfig = HBConfigManager.getInstance().getConfigModel(WeexConfig.class);
                // Any non-zero disableCache from the caller skips the cache and goes straight to
                // the network, whatever the config says.
                if (disableCache == 0) {
                    boolean cacheSwitch = weexConfig != null && 0 == weexConfig.mDisableCache;
                    if (cacheSwitch) {
                        String path = WebCacheUtils.getCachedPath(url);
                        if (!TextUtils.isEmpty(path)) {
                            FileInputStream inputStream = null;
                            try {
                                inputStream = FileUtils.openInputStream(path.replace("file://", ""));
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                byte[] buf = new byte[LENGTH_OF_READ_BYTE];
                                int len;
                                while ((len = inputStream.read(buf, 0, buf.length)) != -1)
                                    // 将读取到的字节写到缓冲区中
                                    outputStream.write(buf, 0, len);
                                // The whole file is buffered before it is decoded as UTF-8. The
                                // return skips the network request; if any step throws, the
                                // exception is printed and execution falls through to the network
                                // fetch below.
                                String templateContent = new String(outputStream.toByteArray(), "utf-8");
                                listener.onSuccess(templateContent, true);
                                return;
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (inputStream != null) {
                                    try {
                                        inputStream.close();
                                    } catch (IOException ignored) {
                                    }
                                }
                            }
                        }
                    }
                }
                // On debuggable builds with the cache switch off, FORCE_NETWORK makes OkHttp skip
                // its own HTTP cache as well.
                if (DeviceInfo.isDebuggable() && !CacheSwitch.getUseCache()) {
                    builder.cacheControl(CacheControl.FORCE_NETWORK);
                }
                NetClient.getClient().newCall(builder.build()).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, IOException e) {
                        listener.onError();
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Any status of 300 or more counts as failure, for example a 304 or a 404;
                        // a 200 gives success. The response is closed before onError so its
                        // connection is released.
                        if (null == response || response.code() >= RESPONSE_CODE_OF_ERROR) {
                            if (null != response) {
                                response.close();
                            }
                            listener.onError();
                            return;
                        }
                        String jsContent = new String(response.body().bytes(), "utf-8");
                        listener.onSuccess(jsContent, false);
                    }
                });
            }
        });
    }
}
