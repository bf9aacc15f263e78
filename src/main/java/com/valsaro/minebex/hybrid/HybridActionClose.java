/*
 * Finishes the hosting Activity on request from the page. Nothing happens when the context is not
 * an Activity, and the callback is never invoked.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

@HyDefine(log = "2020年01月02日", maintainer = "hao.chen", desc = "关闭H5页面")
@HyParamDefine(param = {
        @ParamsDefine(name = "animated", desc = "是否需要动画，1或者不传有动画", type = "Int", necessary = false)
})
@HyResultDefine(resp = {})
public class HybridActionClose implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        if (context instanceof Activity) {
            // Animation stays on unless "animated" is present and not 1. For example,
            // {"animated":0} gives 0, while a missing key gives 1.
            int animated = params != null && params.has("animated") ? params.optInt("animated") : 1;
            Activity activity = (Activity) context;
            activity.finish();
            if (animated != 1) {
                // Setting the transition to 0,0 right after finish() suppresses the exit
                // animation.
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
