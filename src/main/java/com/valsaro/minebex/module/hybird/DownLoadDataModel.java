/*
 * Gson-bound record of one offline web package, used both in the package config list and in the
 * record of packages already fetched.
 */
package com.valsaro.minebex.module.hybird;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.Map;

/**
 * 一个离线包：下载地址（zip），包的标识 URL，版本，以及 网页URL -> 解压后的文件名
 */
public class DownLoadDataModel extends MineBexBaseModel {

    @Expose
    @SerializedName("download_url")
    public String mDownloadUrl;

    @Expose
    @SerializedName("request_url")
    public String mRequestUrl;

    @Expose
    @SerializedName("version")
    public String mVersion;

    /**
     * Stays null when the JSON has no files field, unlike the map in DownLoadUrlModel, which
     * starts empty.
     */
    @Expose
    @SerializedName("files")
    public Map<String, String> mFilesMap;
}
