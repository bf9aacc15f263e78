/*
 * Response of GetSettingInfoRequest. The rows stay as raw JSON until getSettingList turns the
 * settingData array inside the data object into SettingDatasModel rows.
 */
package com.valsaro.beifanli.mine.settings.model;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

import java.util.ArrayList;
import java.util.List;

public class SettingModel extends MineBexBaseModel {

    @SerializedName("success")
    public boolean success;
    @SerializedName("message")
    public String message;
    @SerializedName("settingData")
    public JsonArray settingDatas;
    @SerializedName("data")
    public JsonObject mData;

    /**
     * Returns null when data is absent, when it has no settingData array, or when that array is
     * empty. Otherwise only the JSON object elements are converted, so [{...}, 3, {...}] gives two
     * rows.
     */
    public List getSettingList() {
        if (mData == null) {
            return null;
        }
        JsonArray settingData = mData.getAsJsonArray("settingData");
        if (settingData == null) {
            return null;
        }
        List data = new ArrayList();
        if (settingData.size() > 0) {
            for (JsonElement e : settingData) {
                if (e.isJsonObject()) {
                    data.add(new Gson().fromJson(e, SettingDatasModel.class));
                }
            }
        }else {
            return null;
        }
        return data;
    }
}
