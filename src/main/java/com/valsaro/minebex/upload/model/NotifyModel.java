/*
 * The app API's answer to a video upload notice: the id of the video.
 */
package com.valsaro.minebex.upload.model;

import com.google.gson.annotations.SerializedName;

public class NotifyModel {

    @SerializedName("mid")
    public int mid;
}
