/*
 * Changes the status bar of an Activity host from three optional page values: "hidden", "isDark"
 * and "colorStr". Any exception from the helpers or from colour parsing is caught and printed. The
 * callback always reports success, for non-Activity contexts too.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.utils.StatusBarHelper;
import com.valsaro.minebex.utils.StatusBarUtils;

import org.json.JSONObject;

@HyDefine(desc = "修改StatusBar状态", log = "2019年12月30日", maintainer = "ann.reed")
@HyParamDefine(param = {
        @ParamsDefine(name = "hidden", type = "Boolean", desc = "是否隐藏", necessary = false),
        @ParamsDefine(name = "isDark", type = "Boolean", desc = "字体是否为黑色", necessary = false),
        @ParamsDefine(name = "colorStr", type = "String", desc = "背景颜色", necessary = false),
})
@HyResultDefine(resp = {})
public class HybridActionUpdateStatusBar implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        if (context instanceof Activity) {
            try {
                boolean hidden = params.optBoolean("hidden");
                boolean isDark = params.optBoolean("isDark");
                // StatusBarHelper is called only when hidden is true; otherwise the style stays as
                // it is and only the colour below changes.
                if (hidden) StatusBarHelper.setStatusBarStyle((Activity) context, true, isDark);
                String colorStr = params.optString("colorStr");
                // A missing colour defaults to fully transparent black, so the bar colour is set
                // on every call.
                if (TextUtils.isEmpty(colorStr)) colorStr = "#00000000";
                // Color.parseColor throws IllegalArgumentException for a string it does not
                // recognise, such as "red-ish". The catch then leaves the colour unchanged.
                StatusBarUtils.setStatusBarColor((Activity) context, Color.parseColor(colorStr), isDark);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callback.actionDidFinish(null, null);
    }
}
