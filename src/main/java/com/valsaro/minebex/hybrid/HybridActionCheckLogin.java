/*
 * Returns AccountManager's current login state to the page as a Boolean, synchronously, ignoring
 * all parameters.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.account.AccountManager;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;

import org.json.JSONObject;

@HyDefine(desc = "是否登录", log = "2020年01月02日", maintainer = "dev.two")
@HyParamDefine(param = {

})
@HyResultDefine(resp = {
        @ParamsDefine(name = "data", type = "Boolean", necessary = true, desc = "是否登录"),

})
public class HybridActionCheckLogin implements HybridAction {
    @Override
    public void doAction(JSONObject hybridParam, WebView webView, Context context, final HybridActionCallback callback) {

        // There is no error path here. The answer is whatever isLoggedIn reports at the moment of
        // the call.
        callback.actionDidFinish(null, AccountManager.isLoggedIn());
    }
}
