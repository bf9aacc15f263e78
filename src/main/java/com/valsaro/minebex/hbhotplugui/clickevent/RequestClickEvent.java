/*
 * A GET or POST action whose method parameter names the API to call; EventCenter turns the
 * remaining parameters into request arguments. It is valid only with a non-empty method, and its
 * follow-up actions are rebuilt from the raw success and fail JSON on every call.
 */
package com.valsaro.minebex.hbhotplugui.clickevent;

import android.text.TextUtils;

import com.google.gson.JsonObject;

public class RequestClickEvent extends ClickEvent {
    public static final int REQUEST_GET = 0;
    public static final int REQUEST_POST = 1;
    /**
     * Holds REQUEST_GET or REQUEST_POST, as chosen by the factory.
     */
    public int requestType;

    public RequestClickEvent(JsonObject json, int requestType) {
        super(json);
        this.requestType = requestType;
    }

    @Override
    public boolean isValid() {
        if (TextUtils.isEmpty(getStringParam("method"))) {
            return false;
        }

        return true;
    }

    public String getMethod() {
        return getStringParam("method");
    }

    public String getParam(String key) {
        return getStringParam(key);
    }

    public ClickEvent getSuccessEvent() {
        return ClickEventFactory.create(successAction);
    }

    public ClickEvent getFailEvent() {
        return ClickEventFactory.create(failAction);
    }
}
