/*
 * Holds the method, URL, header JSON and body of an OkHttp request, which are filled in through
 * setters after construction. It turns them into a URL-encoded JSON object, and XmppRequestIQ
 * embeds that JSON text, through toString, as the payload of the request stanza.
 */
package com.valsaro.minebex.msgchannel.http;

import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Request;

/**
 * 统一的请求对象，由OkHttp的Request对象构建得到
 */
public class HttpRequestInfo {
    private String method;
    private String url;
    private JSONObject header;
    private String body;
    private Request request;

    public HttpRequestInfo(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public JSONObject getHeader() {
        return header;
    }

    public void setHeader(JSONObject header) {
        this.header = header;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public String toString() {
        return toEncodedJson().toJSONString();
    }

    public JSONObject toEncodedJson() {
        JSONObject json = new JSONObject();
        try {
            // Decoding before encoding gives one form whether or not the URL arrived encoded. Both
            // "a%20b" and "a b" become "a+b", and "://" becomes "%3A%2F%2F".
            String encodedUrl = URLEncoder.encode(URLDecoder.decode(this.url, "utf-8"), "utf-8");
            json.put("url", encodedUrl);
            // The whole header object is first written as JSON text, then URL-encoded as a single
            // string.
            json.put("header", URLEncoder.encode(this.header.toJSONString(), "utf-8"));
            // Only an exact uppercase "POST" adds the body; other methods carry only url and
            // header.
            if ("POST".equals(this.method)) {
                json.put("body", URLEncoder.encode(this.body, "utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // On failure the object is returned with whatever keys were already put.
            e.printStackTrace();
        }
        return json;
    }
}
