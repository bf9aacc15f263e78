/*
 * OkHttp interceptor that sends requests through the message channel when they carry an
 * X-API-Method header. Both the remote config and the local switch must be on, the method must be
 * registered and the monitor must report availability. Otherwise, or when the channel returns
 * null, the request goes down the normal chain. Elapsed time is logged in milliseconds.
 */
package com.valsaro.minebex.msgchannel;

import com.valsaro.minebex.AppGlobals;
import com.valsaro.minebex.config.HBConfigManager;
import com.valsaro.minebex.utils.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class MsgChannelInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;

        Request request = chain.request();
        try {
            String method = request.header("X-API-Method");

            long interceptorStart = System.nanoTime();

            if (method != null && shouldUseMsgChannel()) {
                if (MsgChannelConfig.isMethodSupported(method)
                    && MsgChannel.getInstance(AppGlobals.getApplication()).getMonitor().isAvailable()) {

                    LogUtils.debug("IMTime", "interceptor time:" + (System.nanoTime() - interceptorStart));

                    response = MsgChannel.getInstance(AppGlobals.getApplication()).sendRequest(request, method);
                }
            }

            // A null here covers a main-thread call, a timeout, a queue-full demotion or a failed
            // conversion.
            if (response == null) {
                response = chain.proceed(request);
            }

            long interceptorEnd = System.nanoTime();

            if (method != null) {
                // Integer division: 2,700,000 ns logs as 2.
                LogUtils.debug("IMTime Format1", "interceptor real time:" + ((interceptorEnd - interceptorStart) / 1000000) + "; method:" + method);
            }
        } catch (Throwable throwable) {
            throw throwable;
        }

        return response;
    }

    private boolean shouldUseMsgChannel() {
        return HBConfigManager.getInstance().isOpenMsgChannel() && MsgChannelConfig.isSwitchOpen();
    }

}
