/*
 * OkHttp interceptor that measures wall-clock time around the rest of the chain and logs it with
 * the request URL under MinebexConfig.logTag.
 */
package com.valsaro.minebex.net;

import com.minebex.log.MineBexLogger;
import com.valsaro.minebex.MinebexConfig;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TimingInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return proceedAndLogTime(chain, chain.request());
    }

    private Response proceedAndLogTime(Chain chain, Request request) throws IOException {

        long start = System.currentTimeMillis();
        Response proceed;
        // If proceed throws, the exception passes straight out and no timing line is written.
        proceed = chain.proceed(request);

        long end = System.currentTimeMillis();
        MineBexLogger.getLogger(MinebexConfig.logTag).info("request response time:" + (end - start ) + "ms; url:" + request.url());
        return proceed;
    }
}
