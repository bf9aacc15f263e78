/*
 * Routes a router call to a hybrid action chosen by name. The hybrid_name parameter is turned into
 * a class in this package, which is instantiated and run with the whole parameter object and the
 * context held by the base class. The action's asynchronous result is wrapped into a map under
 * data or error, then handed to the router callback with onResponse followed by onComplete. Every
 * early exit or caught exception calls only onComplete, so the caller receives no response map in
 * those cases.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;

import com.minebex.android.hbrouter.action.HBAbstractAction;
import com.minebex.android.hbrouter.action.HBCallback;
import com.minebex.android.hbrouter.util.JsonUtil;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HBHybridAction extends HBAbstractAction<JSONObject> {


    @Override
    public void action(JSONObject params, final HBCallback resultCallback) {
        try {
            // getString throws JSONException when hybrid_name is absent; that lands in the catch
            // below and ends with onComplete only.
            String name = params.getString("hybrid_name");
            if (TextUtils.isEmpty(name)) {
                completeWithoutResult(resultCallback);
                return;
            }
            final Class<?> clazz = getClassForTarget(name);
            if (clazz == null) {
                completeWithoutResult(resultCallback);
                return;
            }
            // Reflection needs an accessible no-argument constructor, and a fresh action object is
            // created for every router call, so state kept in one action instance does not carry
            // over to the next call.
            HybridAction action = (HybridAction) clazz.newInstance();
            if (mContext == null) {
                completeWithoutResult(resultCallback);
                return;
            }
            // mContext is read through get(), which may yield null once the referenced context is
            // gone; that case falls to the else branch and only completes.
            Context context = mContext.get();
            if (action != null && context != null) {
                // No WebView exists on this path, so actions receive null for it and must work
                // from params and context alone.
                action.doAction(params, null, context, new HybridActionCallback() {
                    @Override
                    public void actionDidFinish(HybridActionError error, Object result) {
                        Map<String, Object> data = new HashMap<>();
                        if (result != null) {
                            // org.json results are converted to their fastjson equivalents by
                            // serializing to text and parsing again. Other results, such as a
                            // String or an Integer, are stored unchanged.
                            if (result instanceof JSONObject) {
                                data.put("data", JsonUtil.fromJson(result.toString(), com.alibaba.fastjson.JSONObject.class));
                            } else if (result instanceof JSONArray) {
                                data.put("data", JsonUtil.fromJson(result.toString(), com.alibaba.fastjson.JSONArray.class));
                            } else {
                                data.put("data", result);
                            }
                        } else if (error != null) {
                            data.put("error", error);
                        } else {
                            data.put("data", null);
                        }

                        if (resultCallback != null) {
                            // onResponse is always followed by onComplete here, so an action that
                            // finishes several times produces a response and a completion each
                            // time.
                            resultCallback.onResponse(HBHybridAction.this, data);
                            resultCallback.onComplete();
                        }
                    }
                });
            } else {
                completeWithoutResult(resultCallback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            completeWithoutResult(resultCallback);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            completeWithoutResult(resultCallback);
        } catch (InstantiationException e) {
            e.printStackTrace();
            completeWithoutResult(resultCallback);
        }
    }

    /**
     * Ends a call that produced no response; a null callback is tolerated.
     */
    private static void completeWithoutResult(HBCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }

    private static Class<?> getClassForTarget(String name) {
        try {
            // The first letter is upper-cased and appended to the class prefix. For example, ajax
            // becomes com.valsaro.minebex.hybrid.HybridActionAjax and appHomeStatus becomes
            // HybridActionAppHomeStatus. Empty names never reach here because action() returns
            // first.
            String className = "com.valsaro.minebex.hybrid.HybridAction" + name.substring(0, 1).toUpperCase() + name.substring(1);
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
