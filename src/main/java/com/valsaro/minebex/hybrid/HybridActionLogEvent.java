/*
 * Forwards an analytics event from a web page to Analyser, copying the caller's params object into
 * a map first. If the params have no router, or an empty string one, a router is taken from the
 * hosting activity's type or, for other activities, from the current page PageSessionTracker
 * reports. A missing type or params ends the call with an invalid-parameter error that names the
 * missing key. Otherwise the event is sent and the callback finishes with no error and no result.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.minebex.common.analyse.Analyser;
import com.minebex.common.analyse.JsonMapUtils;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.analyse.PageSessionTracker;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.BdUtils;
import com.valsaro.beifanli.compat.webview.WebViewActivity;
import com.valsaro.beifanli.compat.weex.BdWXDevActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@HyDefine(desc = "发送打点事件", log = "2020年01月02日", maintainer = "bob.zhou")
@HyParamDefine(param = {
        @ParamsDefine(desc = "类型", name = "type", type = "String", necessary = true),
        @ParamsDefine(desc = "参数", name = "params", type = "Object", necessary = true),
})
@HyResultDefine(resp = {})
public class HybridActionLogEvent implements HybridAction {
    @Override
    public void doAction(JSONObject param, WebView webView, Context context, HybridActionCallback callback) {
        // optString returns "" for a missing key, so the empty check below treats an absent type
        // and an empty one alike.
        String type = param.optString("type");
        if (TextUtils.isEmpty(type)) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("type"), null);
            return;
        }

        // optJSONObject gives null both for a missing key and for a value that is not an object,
        // such as an array or a string.
        JSONObject paramObject = param.optJSONObject("params");
        if (paramObject == null) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("params"), null);
            return;
        }

        Map<String, Object> values = new HashMap<>();
        // The params object is turned into a string and parsed again by JsonMapUtils; the raw Map
        // cast lets that result go into the String-keyed map.
        values.putAll((Map) JsonMapUtils.parseMap(paramObject.toString()));
        // fill in the router from the current page when the caller gave none
        if (values.get("router") == null || (values.get("router") instanceof String && TextUtils.isEmpty((String) values.get("router")))) {
            // Resolution order: webview host, Weex host, the product detail activity matched by
            // its class name string, then the tracked current page; with no activity at all, only
            // the tracked page is tried.
            Activity activity = BdUtils.getActivity(context);
            if (activity != null) {
                if (activity instanceof WebViewActivity) {
                    values.put("router", "bb/base/webview");
                } else if (activity instanceof BdWXDevActivity) {
                    values.put("router", "bb/base/weex");
                } else if (TextUtils.equals(activity.getLocalClassName(), "com.valsaro.beifanli.home.activity.PdtDetailActivity")) {
                    values.put("router", "bfl/product/detail");
                } else {
                    // If no current page is known, the router stays unset and the event is sent
                    // without it.
                    if (PageSessionTracker.getInstance().getCurrentPage() != null) {
                        values.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
                    }
                }
            } else if (PageSessionTracker.getInstance().getCurrentPage() != null) {
                values.put("router", PageSessionTracker.getInstance().getCurrentPage().router);
            }
        }


        // Reached on every path past the two checks, whether or not a router could be filled in.
        Analyser.getInstance().onEventWithParams(type, values);
        callback.actionDidFinish(null, null);
    }
}
