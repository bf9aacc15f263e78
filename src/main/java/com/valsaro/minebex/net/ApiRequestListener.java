/*
 * Generic callbacks for an API request: a typed result, an error, and completion.
 */
package com.valsaro.minebex.net;

/**
 * Api请求回调
 */
public interface ApiRequestListener<T> {

    void onSuccess(T result);

    void onError(Exception e);

    // 请求完成时回调
    void onComplete();
}
