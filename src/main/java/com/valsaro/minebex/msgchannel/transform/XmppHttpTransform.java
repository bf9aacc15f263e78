/*
 * Converts okhttp traffic to and from HttpRequestInfo and HttpResponseInfo messages. toMessage and
 * toResponse only delegate to convertRequest and convertResponse. A request keeps its method, URL,
 * headers (as a JSON object) and, for POST only, its body as UTF-8 text. A message becomes an
 * okhttp Response only when its code is 200 or 500; for any other code, or on failure, the result
 * is null.
 */
package com.valsaro.minebex.msgchannel.transform;

import com.alibaba.fastjson.JSONObject;
import com.valsaro.minebex.msgchannel.http.HttpRequestInfo;
import com.valsaro.minebex.msgchannel.http.HttpResponseInfo;

import java.io.IOException;
import java.util.Set;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

/**
 * Xmpp消息结构是HttpRequestInfo, HttpResponseInfo.
 * <p>
 * headers: JSON结构
 */
public class XmppHttpTransform implements TransformFactory<HttpRequestInfo, HttpResponseInfo> {

    /**
     * These are the only two codes convertResponse turns into a Response.
     */
    private static final int HTTP_OK = 200;
    private static final int HTTP_ERROR = 500;

    public XmppHttpTransform() {
    }

    @Override
    public Response toResponse(HttpResponseInfo response) {
        return convertResponse(response);
    }

    @Override
    public HttpRequestInfo toMessage(Request request) {
        return convertRequest(request);
    }

    /**
     * 转换HTTP消息到XMPP消息
     *
     * @param request
     */
    public HttpRequestInfo convertRequest(Request request) {
        // The info object is created before the null check, so the result is never null; for a
        // null request it just stays unfilled.
        HttpRequestInfo requestInfo = new HttpRequestInfo(request);
        if (request != null) {
            requestInfo.setMethod(request.method());
            if (request.url() != null)
                requestInfo.setUrl(request.url().toString());
            Headers headers = request.headers();
            if (headers != null) {
                JSONObject jsonHeaders = new JSONObject();
                Set<String> names = headers.names();
                // Headers.get returns the last value for a name, so a header sent several times
                // keeps only one value in the JSON.
                for (String name : names) {
                    String value = headers.get(name);
                    jsonHeaders.put(name, value);
                }
                requestInfo.setHeader(jsonHeaders);
            }

            // The match is exact and case-sensitive, and other methods such as PUT never have
            // their body copied.
            if ("POST".equals(requestInfo.getMethod())) {
                Buffer buffer = new Buffer();
                try {
                    if (request.body() != null)
                        request.body().writeTo(buffer);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // If writeTo fails, the stack trace is printed and whatever reached the buffer is
                // still read, so a missing or failed body gives an empty string.
                requestInfo.setBody(buffer.readUtf8());
            }
        }
        return requestInfo;
    }

    /**
     * 转换XMPP消息到HTTP响应
     *
     * @param response
     */
    public Response convertResponse(HttpResponseInfo response) {
        if (response == null) {
            return null;
        }
        Response response1 = null;
        try {
            int code = response.getCode();
            // Any other code, for example 404, skips the builder and returns null.
            if (code == HTTP_OK || code == HTTP_ERROR) {
                Response.Builder builder = new Response.Builder();
                builder.code(code);
                if (code == HTTP_OK) {
                    builder.message("OK");
                } else if (code == HTTP_ERROR) {
                    // An error response keeps the message's text, or "failure" when it has none.
                    builder.message(response.getMessage() != null ? response.getMessage() : "failure");
                }
                // okhttp's build throws when request is null; the catch below turns that into a
                // null result.
                builder.request(response.getRequest());
                // The content is always labelled as UTF-8 JSON, whatever it holds.
                builder.body(ResponseBody.create(MediaType.parse("application/json;charset=UTF-8"), response.getContent()));
                builder.protocol(Protocol.HTTP_2);
                response1 = builder.build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response1;
    }
}
