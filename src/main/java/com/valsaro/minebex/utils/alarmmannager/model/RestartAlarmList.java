/*
 * The kept alarms, latest first, and their JSON form for preferences.
 */
package com.valsaro.minebex.utils.alarmmannager.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

public class RestartAlarmList {
    @SerializedName("models")
    public List<RestartAlarmModel> models = new ArrayList<>();

    public String toJsonString() {
        return GsonUtils.toJson(this);
    }
}
