/*
 * An alert action whose parameters hold a title, a message, and optional confirm and cancel
 * objects, each with its own title text and nested action. Validity requires only a non-empty
 * title. Button texts and actions are read on demand, and every getConfirmEvent or getCancelEvent
 * call builds a new event through the factory.
 */
package com.valsaro.minebex.hbhotplugui.clickevent;

import android.text.TextUtils;

import com.google.gson.JsonObject;

public class AlertClickEvent extends ClickEvent {
    public AlertClickEvent(JsonObject json) {
        super(json);
    }

    @Override
    public boolean isValid() {
        if (TextUtils.isEmpty(getStringParam("title"))) {
            return false;
        }

        return true;
    }

    public String getTitle() {
        return getStringParam("title");
    }

    public String getMessage() {
        return getStringParam("message");
    }

    public String getConfirmText() {
        return getButtonText("confirm");
    }

    public String getCancelText(){
        return getButtonText("cancel");
    }

    public ClickEvent getConfirmEvent() {
        return getButtonEvent("confirm");
    }

    public ClickEvent getCancelEvent() {
        return getButtonEvent("cancel");
    }

    private String getButtonText(String key) {
        JsonObject confirmJsonObj = getJsonObjectParam(key);
        // A button object without a title gives an empty string, which makes EventCenter skip that
        // button.
        return confirmJsonObj != null && confirmJsonObj.get("title") != null ? confirmJsonObj.get("title").getAsString() : "";
    }

    private ClickEvent getButtonEvent(String key) {
        JsonObject confirmJsonObj = getJsonObjectParam(key);
        if (confirmJsonObj != null && confirmJsonObj.get("action") != null) {
            return ClickEventFactory.create(confirmJsonObj.get("action").getAsJsonObject());
        } else {
            return null;
        }
    }
}
