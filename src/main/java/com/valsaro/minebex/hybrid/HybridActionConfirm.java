/*
 * Shows a confirm dialog by handing the params and callback to HybridActionAlert unchanged. Title,
 * message, button titles and the ok/cancel result are therefore whatever that action does with
 * them.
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

import org.json.JSONObject;

@HyDefine(log = "2020年01月02日", maintainer = "hao.chen", desc = "确认弹框")
@HyParamDefine(param = {
        @ParamsDefine(name = "title", desc = "alert的title", type = "String", necessary = true),
        @ParamsDefine(name = "message", desc = "alert的message", type = "String", necessary = false),
        @ParamsDefine(name = "okTitle", desc = "确认按钮title，默认为确定", type = "String", necessary = false),
        @ParamsDefine(name = "cancelTitle", desc = "取消按钮的title，如果为空，不显示取消按钮", type = "String", necessary = false),

})
@HyResultDefine(resp = {@ParamsDefine(name = "data", desc = "返回值(ok|cancel)", type = "String", necessary = true)})
public class HybridActionConfirm implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, final HybridActionCallback callback) {
        // A new HybridActionAlert is created on each call, so no dialog state is kept between
        // calls here.
        new HybridActionAlert().doAction(params, webView, context, callback);
    }
}
