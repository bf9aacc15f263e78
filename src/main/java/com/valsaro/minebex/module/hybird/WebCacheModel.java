/*
 * Gson-bound form of the offline package config that the client downloads.
 */
package com.valsaro.minebex.module.hybird;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.List;

/**
 * H5 离线包配置表（hybrid_api_url_v2 返回的内容）：版本号和需要下载的包
 */
public class WebCacheModel extends MineBexBaseModel {

    /**
     * Version of the whole config, apart from each package's own version.
     */
    @Expose
    @SerializedName("version")
    public String mVersion;

    /**
     * Null when the answer has no packages field.
     */
    @Expose
    @SerializedName("packages")
    public List<DownLoadDataModel> mDownloadPackList;
}
