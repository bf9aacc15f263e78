/*
 * Lets the page hide the host's left navigation-bar group, or show it with a custom titled item.
 * This only works when the context implements HybridNavBarListener. Otherwise nothing happens and
 * the callback never fires.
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
import com.valsaro.minebex.interfaces.HybridNavBarListener;

import org.json.JSONObject;

@HyDefine(log = "2018年5月17日", maintainer = "xiao.ming", desc = "修改NavBar左边坑位相关状态")
@HyParamDefine(param = {
        @ParamsDefine(name = "hidden", desc = "navbar是否隐藏", type = "String", necessary = true),
        @ParamsDefine(name = "title", desc = "title内容", type = "String", necessary = true)
})
@HyResultDefine(resp = {})
public class HybridActionCustomNavBarLeftBtn implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, final HybridActionCallback callback) {
        if (context instanceof HybridNavBarListener) {
            // "hidden" defaults to false, so leaving it out shows the custom item.
            boolean hidden = params.optBoolean("hidden", false);
            if (hidden) {
                ((HybridNavBarListener) context).setLeftMenuGroupVisible(false);
                // Hiding replies once, immediately, with true.
                callback.actionDidFinish(null, true);
            } else {
                ((HybridNavBarListener) context).setLeftMenuGroupVisible(true);
                ((HybridNavBarListener) context).showLeftCustomMenuItem(params.optString("title"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // In the visible case the callback fires on each tap of the item, with no
                        // result, rather than when the item is set up.
                        callback.actionDidFinish(null, null);
                    }
                });
            }
        }
    }
}
