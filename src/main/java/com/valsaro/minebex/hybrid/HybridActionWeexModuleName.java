/*
 * Stores the whole request, serialized as JSON text, in the static ValueHolder.value, overwriting
 * any earlier value. A null request leaves the old value in place, and no callback is made.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.utils.ValueHolder;

import org.json.JSONObject;

@HyDefine(desc = "设置Weex上报模块名称",
        maintainer = "sam.carter",
        log = "2018年5月17日")
@HyParamDefine(param = {
})
@HyResultDefine(resp = {
})
public class HybridActionWeexModuleName implements HybridAction {
    @Override
    public void doAction(JSONObject jsonObject, WebView webView, Context context, HybridActionCallback hybridActionCallback) {
        if (jsonObject != null) {
            ValueHolder.value = jsonObject.toString();
        }
    }
}
