/*
 * A generic holder for one piece of business data of type T, assigned through setBizData or the
 * public field.
 */
package com.valsaro.minebex.hbhotplugui.cell;

import com.google.gson.JsonObject;

public class BizDataHolder<T> {
    public T bizData;
    protected JsonObject extras;
    public BizDataHolder() {
    }

    public BizDataHolder(JsonObject jsonObject) {

    }

    public void setBizData(T data) {
        bizData = data;
    }


}
