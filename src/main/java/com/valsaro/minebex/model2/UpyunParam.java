/*
 * What the app's API hands out for one UpYun upload: the bucket, the signed policy, the path the
 * file gets (file) and its full URL (uri), and when the policy expires.
 */
package com.valsaro.minebex.model2;

import com.google.gson.annotations.SerializedName;

public class UpyunParam {

    @SerializedName("bucket")
    public String bucket;

    @SerializedName("policy")
    public String policy;

    @SerializedName("sign")
    public String sign;

    @SerializedName("file")
    public String file;

    @SerializedName("uri")
    public String uri;

    @SerializedName("expiration")
    public long expiration;

    @Override
    public String toString() {
        return "UpyunParam{bucket=" + bucket + ", file=" + file + ", uri=" + uri + ", expiration=" + expiration + '}';
    }
}
