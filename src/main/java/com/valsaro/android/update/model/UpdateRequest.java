/*
 * Client update-check request: the public fields hold device, app and delta-update details, and
 * toJsonString turns them into a JSON body through Gson, whose keys are the field names such as
 * version_code.
 */
package com.valsaro.android.update.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * @description 客户端更新请求参数
 */
public class UpdateRequest implements Serializable {
    public int version_code;
    public String package_name;
    public String channel;
    public String udid;
    public String model;
    public String model_version;
    /**
     * platform and sdk_version start with fixed defaults, so they are sent even when the caller
     * never sets them.
     */
    public String platform = "Android"; // 平台
    public String network; // 网络模式(wifi,3g,2g等)
    public String sdk_version = "1.0.0";
    public String brand;
    public String old_md5; // 检测更新md5一致性
    public boolean delta; // 是否使用delta更新,是-true

    @Override
    public String toString() {
        return "UpdateRequest{" +
                "version_code=" + version_code +
                ", package_name='" + package_name + '\'' +
                ", channel='" + channel + '\'' +
                ", udid='" + udid + '\'' +
                ", model='" + model + '\'' +
                ", model_version='" + model_version + '\'' +
                ", platform='" + platform + '\'' +
                ", network='" + network + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", old_md5='" + old_md5 + '\'' +
                ", delta=" + delta + "'" +
                ", brand='" + brand +
                '}';
    }

    /**
     * A new Gson is built on every call, and with Gson's default settings null String fields are
     * left out of the output.
     */
    public String toJsonString() {
        return new Gson().toJson(this);
    }


}
