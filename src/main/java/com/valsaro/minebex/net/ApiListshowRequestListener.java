/*
 * Extends the request callbacks with one more hook that receives a message string.
 */
package com.valsaro.minebex.net;

public interface ApiListshowRequestListener<T>  extends ApiRequestListener<T> {

    void onShowMessage(String msg);
}
