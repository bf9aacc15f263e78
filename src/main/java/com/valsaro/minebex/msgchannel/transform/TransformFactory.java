/*
 * Defines a two-way conversion between okhttp HTTP requests and responses and message types T and
 * E.
 */
package com.valsaro.minebex.msgchannel.transform;

import okhttp3.Request;
import okhttp3.Response;

public interface TransformFactory<T, E> {
    /**
     * 转换HTTP消息到XMPP消息
     *
     * @param request
     */
    public T toMessage(Request request);

    /**
     * 转换XMPP消息到HTTP响应
     *
     * @param response
     */
    public Response toResponse(E response);
}
