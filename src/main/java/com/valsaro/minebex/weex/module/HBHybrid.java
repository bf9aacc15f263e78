/*
 * Runs a native hybrid action on behalf of a Weex JS call and returns its result to JS. The action
 * name is turned into a class name and loaded by reflection. The JS parameters, plus the Weex
 * instance id and callback, are copied into an org.json object. The action's asynchronous result
 * is packed into a map and sent back through the same JS callback.
 */
package com.valsaro.minebex.weex.module;

import com.alibaba.fastjson.JSONArray;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.utils.GsonUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Hybrid
 */
public class HBHybrid extends WXModule {


    @JSMethod
    public void doAction(String name, Map params, final JSCallback callback) {
        // A null class means no action exists for this name, and the else branch answers the
        // callback at once with an invalid-parameter error.
        Class hybridActionClass = getClassForTarget(name);
        if (hybridActionClass != null) {
            try {
                // Each call builds a fresh action with its no-argument constructor. Any
                // reflection, JSON or action failure is caught below, printed and answered with an
                // invalid-parameter error.
                HybridAction hybridAction = (HybridAction) hybridActionClass.newInstance();

                JSONObject param = new JSONObject();
                param.put("weex_instance_id", mWXSDKInstance.getInstanceId());
                param.put("weex_instance_callback", callback);

                if (params != null) {
                    Set entrys = params.entrySet();
                    for (Object entry1 : entrys) {
                        Map.Entry entry = (Map.Entry) entry1;
                        // fastjson objects and arrays are rebuilt as org.json types from their
                        // JSON text, and other values are stored as they are. A JS key named
                        // weex_instance_id would overwrite the entry set above.
                        if (entry.getValue() instanceof com.alibaba.fastjson.JSONObject) {
                            param.put((String) entry.getKey(), new JSONObject(((com.alibaba.fastjson.JSONObject) entry.getValue()).toJSONString()));
                        } else if (entry.getValue() instanceof JSONArray) {
                            param.put((String) entry.getKey(), new org.json.JSONArray(((JSONArray) entry.getValue()).toJSONString()));
                        } else {
                            param.put((String) entry.getKey(), entry.getValue());
                        }
                    }
                }

                if (hybridAction != null) {
                    hybridAction.doAction(param, null, mWXSDKInstance.getContext(), new HybridActionCallback() {
                        @Override
                        public void actionDidFinish(HybridActionError error, Object data) {
                            Map<String, Object> returnMap = new HashMap<>();
                            // Data wins: if both data and error are set, only data is returned. If
                            // neither is set, the map still holds a data key with a null value.
                            if (data != null) {
                                if (data instanceof JSONObject) {
                                    returnMap.put("data", GsonUtils.fromJsonSafe(data.toString(), com.alibaba.fastjson.JSONObject.class));
                                } else if (data instanceof org.json.JSONArray) {
                                    returnMap.put("data", GsonUtils.fromJsonSafe(data.toString(), JSONArray.class));
                                } else {
                                    returnMap.put("data", data);
                                }
                            } else if (error != null) {
                                returnMap.put("error", error);
                            } else {
                                returnMap.put("data", null);
                            }
                            if (callback != null) {
                                callback.invoke(returnMap);
                            }
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    Map<String, Object> returnMap = new HashMap<>();
                    returnMap.put("error", HybridActionError.getInvalidParamError("hybrid name:" + name));
                    callback.invoke(returnMap);
                }
            }
        } else {
            Map<String, Object> returnMap = new HashMap<>();
            returnMap.put("error", HybridActionError.getInvalidParamError("hybrid name:" + name));
            if (callback != null) {
                callback.invoke(returnMap);
            }
        }

    }

    /**
     * Capitalizes only the first letter of the target and appends it to the fixed prefix, for
     * example "share" gives com.valsaro.minebex.hybrid.HybridActionShare. Only ClassNotFoundException
     * becomes null.
     */
    private static Class getClassForTarget(String targetName) {
        if (targetName.isEmpty()) {
            return null;
        }
        String className = "com.valsaro.minebex.hybrid.HybridAction" +
                targetName.substring(0, 1).toUpperCase() + targetName.substring(1);
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
