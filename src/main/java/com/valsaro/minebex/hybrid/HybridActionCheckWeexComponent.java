/*
 * Answers whether a Weex component is registered under the given name. It finishes synchronously
 * with true when the registry returns a component and false otherwise.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.taobao.weex.ui.WXComponentRegistry;

import org.json.JSONObject;

@HyDefine(log = "2019年12月30日", maintainer = "xiao.ming", desc = "Weex检查组件是否存在")
@HyParamDefine(param = {
        @ParamsDefine(name = "name", desc = "组件名称", type = "String", necessary = true)
})
@HyResultDefine(resp = @ParamsDefine(name = "data", desc = "返回数据", type = "Boolean", necessary = true))
public class HybridActionCheckWeexComponent implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        // params is dereferenced directly, so a null params object throws here instead of
        // finishing the callback.
        callback.actionDidFinish(null, WXComponentRegistry.getComponent(params.optString("name")) != null);
    }
}
