/*
 * One row of the settings list, built by SettingModel.getSettingList and shown by
 * CommonSettingView. There, key picks special handling ("notice", "version", "privacyGrant"), and
 * subTitle, desc or disableDesc becomes the subtitle. descColor tints the subtitle, and a
 * non-empty avatar shows an image in place of the arrow.
 */
package com.valsaro.beifanli.mine.settings.model;

import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class SettingDatasModel extends MineBexBaseModel {

    @SerializedName("avatar")
    public String avatar;
    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("descColor")
    public String descColor;
    @SerializedName("key")
    public String key;
    @SerializedName("target")
    public String target;
    @SerializedName("disableDesc")
    public String disableDesc;
    @SerializedName("subTitle")
    public String subTitle;
    @SerializedName("status")
    public int status;
    @SerializedName("granted")
    public boolean granted;
    @SerializedName("event_click")
    public EventInfo mEventInfo;

    public static class EventInfo extends MineBexBaseModel {
        @SerializedName("e_name")
        public String mEName;
    }
}
