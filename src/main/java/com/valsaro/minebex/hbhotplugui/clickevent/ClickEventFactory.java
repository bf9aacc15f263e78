/*
 * Turns an action JSON object into the matching ClickEvent subclass according to its type string.
 * get and post both become RequestClickEvent, with the request kind fixed here, and unrecognized
 * types become UnknownClickEvent.
 */
package com.valsaro.minebex.hbhotplugui.clickevent;

import com.google.gson.JsonObject;
import com.valsaro.minebex.hbhotplugui.util.JsonHelper;

public class ClickEventFactory {
    public static ClickEvent create(JsonObject json) {
        // Returns null when type is missing, so callers must check for null before use.
        if (!JsonHelper.hasKey(json, "type")) {
            return null;
        }

        // A non-string type such as 3 is read as the text "3" and so resolves to UNKNOWN.
        ClickEventType clickType = ClickEventType.getCellTypeByDesc(json.get("type").getAsString());

        switch (clickType) {
            case CT_GET:
                return new RequestClickEvent(json, RequestClickEvent.REQUEST_GET);
            case CT_POST:
                return new RequestClickEvent(json, RequestClickEvent.REQUEST_POST);
            case CT_OPEN:
                return new OpenClickEvent(json);
            case CT_ALERT:
                return new AlertClickEvent(json);
            case CT_TOAST:
                return new ToastClickEvent(json);
            default:
                return new UnknownClickEvent(json);
        }
    }
}
