/*
 * Holder for an HTTP response's content, status code and message, tied to the OkHttp request it
 * answers. The code reads 0 and the strings read null until they are set.
 */
package com.valsaro.minebex.msgchannel.http;

import okhttp3.Request;

/**
 * response 数据
 */
public class HttpResponseInfo {
    private String content;
    private int code;
    private String message;
    private Request request;

    public HttpResponseInfo(Request request) {
        this.request = request;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
