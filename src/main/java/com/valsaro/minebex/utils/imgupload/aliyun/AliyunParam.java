/*
 * The server's upload parameters for object storage (OSS): the bucket endpoint and the key to store under,
 * temporary credentials to sign the PUT with, and the stored file's path and URL.
 */
package com.valsaro.minebex.utils.imgupload.aliyun;

import com.google.gson.annotations.SerializedName;

public class AliyunParam {

    @SerializedName("uploadUrl")
    public String uploadUrl;

    @SerializedName("save_key")
    public String mSaveKey;

    @SerializedName("bucket")
    public String mBucket;

    @SerializedName("access_key_id")
    public String mAccessKeyId;

    @SerializedName("access_key_secret")
    public String mAccessKeySecret;

    @SerializedName("security_token")
    public String mSecurityToken;

    @SerializedName("file")
    public String mFile;

    @SerializedName("uri")
    public String mUri;

    @SerializedName("expiration")
    public long mExpiration;

    /**
     * Leaves the credentials out, since the text goes to the upload log.
     */
    @Override
    public String toString() {
        return "AliyunParam{uploadUrl=" + uploadUrl + ", saveKey=" + mSaveKey + ", bucket=" + mBucket + ", file=" + mFile
                + ", uri=" + mUri + ", expiration=" + mExpiration + '}';
    }
}
