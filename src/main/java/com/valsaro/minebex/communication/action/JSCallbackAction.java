/*
 * Delivers a result to a JSCallback target as a map with a single data entry. It converts org.json
 * values into their fastjson counterparts by reparsing their JSON text through
 * GsonUtils.fromJsonSafe. Targets that are not a JSCallback are ignored.
 */
package com.valsaro.minebex.communication.action;

import com.valsaro.minebex.communication.model.Registration;
import com.valsaro.minebex.utils.GsonUtils;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSCallbackAction implements SendAction {

    @Override
    public void perform(Registration register, Object result) {
        if (register == null || register.target == null || !(register.target instanceof JSCallback)) {
            return;
        }

        JSCallback jsCallback = (JSCallback) register.target;

        try {
            Map<String, Object> responseMap = new HashMap<>();
            if (result != null) {
                if (result instanceof JSONObject) {
                    responseMap.put("data", GsonUtils.fromJsonSafe(result.toString(), com.alibaba.fastjson.JSONObject.class));
                } else if (result instanceof JSONArray) {
                    responseMap.put("data", GsonUtils.fromJsonSafe(result.toString(), com.alibaba.fastjson.JSONArray.class));
                } else {
                    responseMap.put("data", result);
                }

            } else {
                // data is put even for a null result, so the receiver always sees the key.
                responseMap.put("data", null);
            }
            // invokeAndKeepAlive leaves the callback usable, so the same registration can receive
            // later results; any failure during conversion or invocation is only printed.
            jsCallback.invokeAndKeepAlive(responseMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
