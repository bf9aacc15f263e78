/*
 * Sends each image request over HTTPS when the HTTPS gate turns its URL (gate on, host not
 * white-listed, not an IP address); other requests pass unchanged.
 */
package com.valsaro.minebex.imageloader.okhttp;

import android.text.TextUtils;

import com.valsaro.android.httpsgate.HttpsGate;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String url = request.url().toString();
        String turned = HttpsGate.turn(url);
        if (!TextUtils.isEmpty(turned) && !TextUtils.equals(url, turned)) {
            request = request.newBuilder().url(turned).build();
        }
        return chain.proceed(request);
    }
}
