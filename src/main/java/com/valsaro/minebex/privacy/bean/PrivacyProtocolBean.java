/*
 * One document of the privacy policy (privacy terms or user agreement): its page title and URL, the
 * version and MD5 of its content.
 */
package com.valsaro.minebex.privacy.bean;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class PrivacyProtocolBean extends MineBexBaseModel {

    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("version")
    private String version;
    @SerializedName("md5")
    private String md5;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getVersion() {
        return version;
    }

    public String getMd5() {
        return md5;
    }
}
