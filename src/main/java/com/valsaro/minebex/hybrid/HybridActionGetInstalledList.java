/*
 * Web-page action with empty parameter and result definitions; doAction ignores all its inputs and
 * always completes with no error and an empty string, so the page never gets an installed-app list
 * from it.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;

import org.json.JSONObject;

@HyDefine(
        desc = "获取已安装的应用列表（已废弃）",
        log = "2019年12月30日",
        maintainer = "alex.doe"
)
@HyParamDefine(param = {

})
@HyResultDefine(resp = {

})
public class HybridActionGetInstalledList implements HybridAction {

    @Override
    public void doAction(JSONObject jsonObject, WebView webView, Context context, HybridActionCallback hybridActionCallback) {
        hybridActionCallback.actionDidFinish(null, "");
    }
}
