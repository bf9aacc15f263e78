/*
 * Gson-bound index of the fetched offline packages, each found by its request_url.
 */
package com.valsaro.minebex.module.hybird;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.HashMap;
import java.util.Map;

/**
 * 已下载的离线包：包的 request_url -> 包
 */
public class DownLoadUrlModel extends MineBexBaseModel {

    /**
     * Starts as an empty HashMap, so a new instance or a JSON without down_pack can be filled
     * without a null check.
     */
    @Expose
    @SerializedName("down_pack")
    public Map<String, DownLoadDataModel> mDownPack = new HashMap<>();
}
