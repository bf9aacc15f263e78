/*
 * Lets web pages use the LocalStorage key–value store, choosing among get, set, remove and clear
 * by the "type" string. Every branch passes "persist" to LocalStorage, which uses it to pick its
 * store (the annotation describes it as disk storage). Missing values fall back to optString's
 * empty string and optBoolean's false. Each recognised branch answers the page once through the
 * callback.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.calnerex.beidai.storage.LocalStorage;
import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

@HyDefine(desc = "给前端提供storage功能", log = "2019年12月30日", maintainer = "ann.reed")
@HyParamDefine(param = {
        @ParamsDefine(name = "type", type = "String", desc = "类型（get，set，remove，clear）", necessary = true),
        @ParamsDefine(name = "persist", type = "Boolean", desc = "是否存在磁盘", necessary = false),
        @ParamsDefine(name = "key", type = "String", desc = "存储的Key", necessary = false),
        @ParamsDefine(name = "data", type = "String", desc = "存储的数据", necessary = false),
})
@HyResultDefine(resp = {@ParamsDefine(name = "data", type = "Object", desc = "返回数据", necessary = true)})
public class HybridActionStorage implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        // This check must come first, because the opt calls below would throw on a null object.
        if (params == null) {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
            return;
        }
        String type = params.optString("type");
        if (TextUtils.equals(type, "get")) {
            String value = LocalStorage.getInstance().get(params.optBoolean("persist"), params.optString("key"));
            // A missing or empty stored value comes back as boolean false, not an empty string, so
            // the page gets either the stored string or false.
            callback.actionDidFinish(null, TextUtils.isEmpty(value) ? false : value);
        } else if (TextUtils.equals(type, "set")) {
            boolean flag = LocalStorage.getInstance().put(params.optBoolean("persist"), params.optString("key"), params.optString("data"));
            // The page gets the flag put returns, unchanged.
            callback.actionDidFinish(null, flag);
        } else if (TextUtils.equals(type, "remove")) {
            LocalStorage.getInstance().remove(params.optBoolean("persist"), params.optString("key"));
            // remove and clear return nothing, so these two branches always report true.
            callback.actionDidFinish(null, true);
        } else if (TextUtils.equals(type, "clear")) {
            LocalStorage.getInstance().clear(params.optBoolean("persist"));
            callback.actionDidFinish(null, true);
        }
    }
}
