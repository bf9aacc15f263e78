/*
 * Shows a native toast with the text the web page passes as "title", then reports back to the page
 * through the callback. An empty or missing title gets an invalid-parameter error instead of a
 * toast.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.toast.ToastUtil;

import org.json.JSONObject;

@HyDefine(desc = "Toast", log = "2019年12月26日", maintainer = "tom.park")
@HyParamDefine(param = {
        @ParamsDefine(type = "String", name = "title", desc = "标题", necessary = true),
        @ParamsDefine(type = "Boolean", name = "long", desc = "是否延长", necessary = true)
})
@HyResultDefine(resp = {})
public class HybridActionShowToast implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        String title = params.optString("title");
        if (!TextUtils.isEmpty(title)) {
            // optBoolean gives false when "long" is missing or not boolean-like, so the short
            // toast is the default; true picks the centered long variant.
            if(params.optBoolean("long")){
                ToastUtil.showCenterLong(context, title);
            }else {
                ToastUtil.show(context, title);
            }
            // Success carries no result object; the null error alone tells the page the toast was
            // shown.
            callback.actionDidFinish(null, null);
        } else {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("title"), null);
        }
    }

}
