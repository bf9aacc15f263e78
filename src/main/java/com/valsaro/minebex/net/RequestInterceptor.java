/*
 * OkHttp interceptor that rewrites each outgoing request's URL through HttpsGate.turn before
 * sending it. In debuggable builds it first adds a Cookie header. Any failure of the rest of the
 * chain is logged under the NetInfo logger and then rethrown. A private helper formats a request,
 * its cost, its response and any error into one log entry, but only when LogUtils logging is on.
 */
package com.valsaro.minebex.net;

import android.text.TextUtils;

import com.minebex.log.MineBexLogger;
import com.valsaro.android.httpsgate.HttpsGate;
import com.valsaro.minebex.utils.DeviceInfo;
import com.valsaro.minebex.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp拦截器
 */
public class RequestInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request fixedRequest = chain.request();
        // 用于debug时更新cookie
        if (DeviceInfo.isDebuggable()) {
            fixedRequest = fixedRequest.newBuilder().addHeader("Cookie", "").build();
        }
        // 此处针对Host头进行修改
        Request.Builder newRequestBuilder = fixedRequest.newBuilder();
        // The builder starts from the request after the debug step, so the added header survives
        // the URL rewrite.
        newRequestBuilder.url(HttpsGate.turn(fixedRequest.url().toString()));
        Request newRequest = newRequestBuilder.build();

        try {
            return chain.proceed(newRequest);
        } catch (Throwable e) {
            MineBexLogger.getLogger("NetInfo").error(e.toString());
            // Rethrowing keeps the failure visible to OkHttp and the caller; the interceptor only
            // adds a log line.
            throw e;
        }

    }

    /**
     * 打印返回值
     */
    private void logResponse(final Request req, final long cost, final Response rsp, final Throwable t) {
        if (!LogUtils.enabled) return;

        String url = req == null ? null : req.url().toString();
        if (TextUtils.isEmpty(url)) return;

        try {
            StringBuilder buffer = new StringBuilder();
            buffer.append("==================START===================");
            buffer.append("\nCost: ");
            buffer.append(cost);
            buffer.append("\nURL: ");
            buffer.append(url);
            buffer.append("\nMethod: ");
            buffer.append(req.method());
            buffer.append("\nHost: ");
            buffer.append(HttpsGate.getHostName(url));

            if (rsp != null) {
                buffer.append("\nCode: ");
                buffer.append(rsp.code());
                buffer.append("\nRSP: ");

                // Reading the body with string() consumes it, because an OkHttp response body can
                // be read only once.
                buffer.append(rsp.body().string());

            }
            if (t != null) {
                buffer.append("\nError: ");
                buffer.append(t.toString());
            }
            buffer.append("\n===================END====================");
            LogUtils.info("RSP", buffer.toString());
        }catch (Throwable e){
            e.printStackTrace();
        }
    }
}
