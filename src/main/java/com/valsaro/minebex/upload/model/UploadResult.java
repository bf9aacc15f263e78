/*
 * UpYun's answer to an upload (url, and task_ids of the processing tasks of a video), completed by
 * the uploader with the local path, the short and full URL and the id the app's API gave the video.
 */
package com.valsaro.minebex.upload.model;

import com.google.gson.annotations.SerializedName;

public class UploadResult {

    @SerializedName("code")
    public int mCode;

    @SerializedName("url")
    public String mUrl;

    @SerializedName("task_ids")
    public String[] mTaskIds = new String[0];

    public String mShortUrl;

    public String mRemoteUrl;

    public String mLocalPath;

    public int mId;
}
