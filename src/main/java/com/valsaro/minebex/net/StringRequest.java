/*
 * Request built from a fixed URL whose response is a String, with an optional text body.
 */
package com.valsaro.minebex.net;

import java.io.UnsupportedEncodingException;

public class StringRequest extends BaseApiRequest<String> {

    private String url;
    private String body;

    public StringRequest(String url) {
        this.url = url;
    }

    @Override
    protected String getUrl() {
        return this.url;
    }

    @Override
    public String getCacheKey() {
        return url;
    }

    public StringRequest setBody(String body) {
        this.body = body;
        return this;
    }

    @Override
    protected void buildPostBody() {
        // With no body, the base class builds its own post body; otherwise the text is sent as
        // UTF-8 bytes, which Java always supports.
        if (body == null) {
            super.buildPostBody();
        } else {
            try {
                body(body.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException ignored) {
            }
        }
    }
}
