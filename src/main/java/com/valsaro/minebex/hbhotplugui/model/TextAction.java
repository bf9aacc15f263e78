/*
 * Gson model pairing a label with a raw JSON action object; toClickEvent passes that object to
 * ClickEventFactory.create and returns the event it builds.
 */
package com.valsaro.minebex.hbhotplugui.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.valsaro.minebex.hbhotplugui.clickevent.ClickEvent;
import com.valsaro.minebex.hbhotplugui.clickevent.ClickEventFactory;

public class TextAction {

    @SerializedName("text")
    @Expose
    public String text;

    @SerializedName("action")
    @Expose
    public JsonObject action;

    public ClickEvent toClickEvent() { return ClickEventFactory.create(action); }
}
