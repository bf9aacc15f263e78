/*
 * Callback pair through which a request receives its body text or an error.
 */
package com.valsaro.minebex.netlibrary;

import okhttp3.Response;

/**
 * 用于请求结果交付
 */
public interface RequestDeliver {
    void deliverResponse(Response response, String responseBody);

    void deliverError(Exception e);
}
