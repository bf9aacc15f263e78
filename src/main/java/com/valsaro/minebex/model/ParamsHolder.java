/*
 * Wraps a JSONObject of params and substitutes a new empty JSONObject when given null, so params
 * is never null after construction.
 */
package com.valsaro.minebex.model;

import org.json.JSONObject;

public class ParamsHolder {
    public JSONObject params;

    public ParamsHolder(JSONObject params) {
        if (params == null) {
            this.params = new JSONObject();
        } else {
            this.params = params;
        }
    }
}
