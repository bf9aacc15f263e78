/*
 * The config's img_upload_config: which storage service ("cos", "uss" or "oss") each upload
 * directory goes to, and the service for any other directory.
 */
package com.valsaro.minebex.utils.imgupload;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ImgUploadModel {

    @SerializedName("default")
    public String mDefault;

    @SerializedName("cos")
    public List<String> mCosList;

    @SerializedName("uss")
    public List<String> mUssList;

    @SerializedName("oss")
    public List<String> mOssList;
}
