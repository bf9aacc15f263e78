/*
 * An open action whose target parameter is the destination; it is valid only when that target is
 * non-empty.
 */
package com.valsaro.minebex.hbhotplugui.clickevent;

import android.text.TextUtils;

import com.google.gson.JsonObject;

public class OpenClickEvent extends ClickEvent {
    public OpenClickEvent(JsonObject json) {
        super(json);
    }

    @Override
    public boolean isValid() {
        if (TextUtils.isEmpty(getStringParam("target"))) {
            return false;
        }

        return true;
    }

    public String getTarget() {
        // Appends all other parameters as a query string, joined with & when the target already
        // contains a question mark. For example, target a?x=1 with id=5 gives a?x=1&id=5, and
        // target b gives b?id=5.
        String target = getStringParam("target");
        String params = buildQueryString("target");
        if (!TextUtils.isEmpty(params)) {
            if (target.contains("?"))
                target = target + "&" + params;
            else
                target = target + "?" + params;
        }
        return target;
    }
}
