/*
 * Does the same job as the text-button variant, but fills the right-hand navigation slot with an
 * icon. It talks to the host through HybridContextV2Listener and showCustomMenuIcon. When
 * "hidden" is true, the menu group is hidden and the call completes with true. Otherwise, the
 * group is shown with the "icon" value, and each tap completes the callback. A context without
 * that interface gets no change and no callback.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.interfaces.HybridContextV2Listener;

import org.json.JSONObject;

@HyDefine(maintainer = "dev.two", log = "2020年2月7日", desc = "修改NavBar右边坑位相关状态--icon版")
@HyResultDefine(resp = {})
@HyParamDefine(param = {
        @ParamsDefine(name = "hidden", type = "String", desc = "navbar是否隐藏", necessary = true),
        @ParamsDefine(name = "icon", type = "String", desc = "图标", necessary = true)
})
public class HybridActionCustomNavBarRightIcon implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, final HybridActionCallback callback) {
        if (context instanceof HybridContextV2Listener) {
            // A missing "hidden" key reads as false, so the icon is shown by default.
            if (params.optBoolean("hidden", false)) {
                ((HybridContextV2Listener) context).setMenuGroupVisible(false);
                // This is the only completion that arrives without user interaction.
                callback.actionDidFinish(null, true);
            } else {
                ((HybridContextV2Listener) context).setMenuGroupVisible(true);
                ((HybridContextV2Listener) context).showCustomMenuIcon(params.optString("icon"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Called once per tap with a null result; it stays active for as
                                // long as the host keeps the item.
                                callback.actionDidFinish(null, null);
                            }
                        });
            }
        }
    }
}
