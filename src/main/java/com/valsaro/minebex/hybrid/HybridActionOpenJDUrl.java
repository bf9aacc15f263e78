/*
 * Opens a link passed by a web page through KeplerLauncher, which needs a BaseActivity host, and
 * answers with 200 once the launch has been requested. An empty url gives an invalid-parameter
 * error, a host of another type gives a failed error, and a null context returns without
 * answering.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.activity.BaseActivity;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.beifanli.base.utils.KeplerLauncher;

import org.json.JSONObject;

@HyDefine(desc = "京东联盟跳转", log = "2020年07月06日", maintainer = "erin.wu")
@HyParamDefine(param = {
        @ParamsDefine(desc = "京东联盟跳转链接", name = "url", type = "String", necessary = true)
})
@HyResultDefine(resp = {})
public class HybridActionOpenJDUrl implements HybridAction {

    @Override
    public void doAction(JSONObject param, WebView webView, Context context, HybridActionCallback callback) {
        if (context == null) {
            return;
        }

        String url = param.optString("url");

        if (TextUtils.isEmpty(url)) {
            callback.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
            return;
        }

        if (context instanceof BaseActivity) {
            KeplerLauncher.getInstance().openKeplerPage((BaseActivity) context, url, "", null);
            // 200 is sent right after openKeplerPage returns, so it does not confirm that the page
            // opened.
            callback.actionDidFinish(null, 200);
        } else {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }
}
