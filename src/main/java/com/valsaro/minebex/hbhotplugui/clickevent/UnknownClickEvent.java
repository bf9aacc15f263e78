/*
 * Stands for any action type the enum does not recognize. It keeps the raw type string and always
 * reports itself as invalid.
 */
package com.valsaro.minebex.hbhotplugui.clickevent;

import com.google.gson.JsonObject;

public class UnknownClickEvent extends ClickEvent {
    public String eventType;

    public UnknownClickEvent(JsonObject json) {
        super(json);
        this.eventType = json.get("type").getAsString();
    }

    @Override
    public boolean isValid() {
        return false;
    }
}
