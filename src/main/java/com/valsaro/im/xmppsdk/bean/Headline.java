/*
 * A headline (system notice) message: its business (e.g. "redirect": log in again elsewhere) and
 * content, from the message body's JSON.
 */
package com.valsaro.im.xmppsdk.bean;

import com.google.gson.annotations.SerializedName;

public class Headline {

    @SerializedName("business")
    private String mBusiness;

    @SerializedName("content")
    private String mContent;

    public String getmBusiness() {
        return mBusiness;
    }

    public String getmContent() {
        return mContent;
    }
}
