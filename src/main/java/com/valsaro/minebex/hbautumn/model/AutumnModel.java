/*
 * The answer of an Autumn page's api: the templates to render it with (name to template), beside the
 * page data that subclasses add.
 */
package com.valsaro.minebex.hbautumn.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.model2.MineBexBaseModel;

public class AutumnModel extends MineBexBaseModel {

    @SerializedName("templates")
    public JsonObject templates;
}
