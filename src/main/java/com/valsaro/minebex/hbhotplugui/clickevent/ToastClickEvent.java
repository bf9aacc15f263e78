/*
 * A toast action that is always valid and shows its message parameter, which reads as an empty
 * string when missing.
 */
package com.valsaro.minebex.hbhotplugui.clickevent;

import com.google.gson.JsonObject;

public class ToastClickEvent extends ClickEvent {
    public ToastClickEvent(JsonObject json) {
        super(json);
    }

    @Override
    public boolean isValid() {
        return true;
    }

    public String getMessage() {
        return getStringParam("message");
    }
}
