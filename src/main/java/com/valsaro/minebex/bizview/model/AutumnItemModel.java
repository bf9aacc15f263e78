/*
 * A row of a biz list drawn from an Autumn template: the template's name, an id made from it (which
 * gives the row its view type) and the row's data.
 */
package com.valsaro.minebex.bizview.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class AutumnItemModel extends MineBexBaseModel implements IBaseBizModel {

    @SerializedName("template_name")
    public String mAdTemplateName;

    @SerializedName("ad_id")
    public int mAdId;

    @SerializedName("data")
    public JsonObject data;
}
