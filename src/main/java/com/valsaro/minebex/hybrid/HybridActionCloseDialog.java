/*
 * Finishes the hosting Activity, with the same logic as closing an H5 page. Non-Activity contexts
 * are ignored, and the callback is never called.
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

@HyDefine(log = "2019年12月30日", maintainer = "xiao.ming", desc = "关闭Weex弹窗")
@HyParamDefine(param = {
        @ParamsDefine(name = "animated", desc = "是否展示关闭动画", type = "Int", necessary = false)
})
@HyResultDefine(resp = {})
public class HybridActionCloseDialog implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        if (context instanceof Activity) {
            // Only an explicit value other than 1 disables the animation. Null params or a missing
            // key keep it on.
            int animated = params != null && params.has("animated") ? params.optInt("animated") : 1;
            Activity activity = (Activity) context;
            activity.finish();
            if (animated != 1) {
                // This is called right after finish(), so the window closes without a transition.
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
