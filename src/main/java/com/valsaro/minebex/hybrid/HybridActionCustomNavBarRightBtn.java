/*
 * Lets page content switch the right-hand slot of the host navigation bar between hidden and a
 * text button. When "hidden" is true, the menu group is hidden and the call completes at once.
 * Otherwise, the group is shown with a text item, and taps on it are reported back to the page.
 * Only contexts implementing HybridContextListener respond; for any other context nothing changes
 * and the callback is never called.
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
import com.valsaro.minebex.interfaces.HybridContextListener;

import org.json.JSONObject;

@HyDefine(maintainer = "dev.one", log = "2018年5月17日", desc = "修改NavBar右边坑位相关状态")
@HyResultDefine(resp = {})
@HyParamDefine(param = {
        @ParamsDefine(name = "hidden", type = "String", desc = "navbar是否隐藏", necessary = true),
        @ParamsDefine(name = "title", type = "String", desc = "title内容", necessary = true)
})
public class HybridActionCustomNavBarRightBtn implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, final HybridActionCallback callback) {
        if (context instanceof HybridContextListener) {
            // optBoolean defaults to false, so a missing key shows the button; it also accepts the
            // strings "true" and "false".
            if (params.optBoolean("hidden", false)) {
                ((HybridContextListener) context).setMenuGroupVisible(false);
                // Only the hide branch completes straight away, with result true; the show branch
                // reports nothing until the item is tapped.
                callback.actionDidFinish(null, true);
            } else {
                ((HybridContextListener) context).setMenuGroupVisible(true);
                ((HybridContextListener) context).showCustomMenuItem(params.optString("title"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Runs on every tap, so one call can produce several completions,
                                // each with a null result.
                                callback.actionDidFinish(null, null);
                            }
                        });
            }
        }
    }
}
