/*
 * Rewrites each outgoing image request whose host CDNFacade has marked down, so that it goes to
 * the other configured CDN host. Every request passes unchanged while the facade is disabled or
 * both hosts are up.
 */
package com.valsaro.minebex.imageloader.cdn;

import android.text.TextUtils;

import com.valsaro.minebex.imageloader.okhttp.ImageConfig;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CdnRequestInterceptor implements Interceptor {

    /**
     * if cdn is not available, try the alternative one
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            if (!CDNFacade.getInstance().isEnabled()) {
                //if is disable cdn,just not intercept
                return chain.proceed(chain.request());
            }
            Request request = chain.request();
            HttpUrl oldHttpUrl = request.url();
            String originUrl = oldHttpUrl.toString();
            String host = oldHttpUrl.host();
            // the two cdn are all available,return the original
            if (CDNFacade.getInstance().isB1Available() && CDNFacade.getInstance().isB2Available()) {
                return chain.proceed(request);
            }
            Request.Builder builder = request.newBuilder();
            // Only the downed host is rewritten: with cdnHost down, a request to cdnHost goes to
            // cdnHostAlt, while requests to cdnHostAlt or any other host proceed from an unchanged
            // builder.
            if (!CDNFacade.getInstance().isB1Available() && ImageConfig.cdnHost.equals(host)) {
                builder.url(replaceHost(ImageConfig.cdnHostAlt, host, originUrl));
            } else if (!CDNFacade.getInstance().isB2Available() && ImageConfig.cdnHostAlt.equals(host)) {
                builder.url(replaceHost(ImageConfig.cdnHost, host, originUrl));
            }

            return chain.proceed(builder.build());
        } catch (Throwable e) {
            throw e;
        }
    }

    private String replaceHost(String newHost, String oldHost, String originUrl) {
        if (TextUtils.isEmpty(newHost) || TextUtils.isEmpty(oldHost) || TextUtils.isEmpty(originUrl)) {
            return originUrl;
        }
        // replaceFirst reads oldHost as a regular expression, so each dot matches any character,
        // and only the first match in the whole URL string is changed.
        return originUrl.replaceFirst(oldHost, newHost);
    }
}
