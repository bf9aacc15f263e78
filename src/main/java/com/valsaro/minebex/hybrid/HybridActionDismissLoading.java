/*
 * Hides the host's loading indicator when the context is a HybridContextListener.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.interfaces.HybridContextListener;

import org.json.JSONObject;

@HyDefine(maintainer = "dev.three", log = "2020年01月02日", desc = "关闭Loading框")
@HyResultDefine(resp = {})
@HyParamDefine(param = {

})
public class HybridActionDismissLoading implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        if (context instanceof HybridContextListener) {
            ((HybridContextListener) context).dismissLoading();
        }
        // Completion is sent whether or not the context could dismiss anything, so the page cannot
        // tell the two cases apart.
        callback.actionDidFinish(null, null);
    }
}
