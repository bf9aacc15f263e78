/*
 * Hides or shows the host's navigation bar from the page's "hidden" flag when the context
 * implements HybridNavBarListener. It always reports success, even when the context cannot act on
 * the request.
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
import com.valsaro.minebex.interfaces.HybridNavBarListener;

import org.json.JSONObject;

@HyDefine(desc = "控制NavBar状态相关，目前只是隐藏状态",
        log = "2019年12月20日",
        maintainer ="ken.moss")
@HyParamDefine(param = {
        @ParamsDefine(name = "hidden",desc = "隐藏状态，是否隐藏",type = "Boolean",necessary = true)
})
@HyResultDefine(resp = {})
public class HybridActionUpdateNavBar implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        if (context instanceof HybridNavBarListener) {
            // optBoolean gives false when "hidden" is missing, so a call without it shows the bar.
            boolean hiddenNav = params.optBoolean("hidden");
            ((HybridNavBarListener) context).updateNavBarStatus(hiddenNav);
        }
        callback.actionDidFinish(null, null);
    }

}
