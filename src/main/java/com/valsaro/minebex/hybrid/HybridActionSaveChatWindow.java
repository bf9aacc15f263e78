/*
 * Asks the hosting PersistWebViewActivity to run setupWindow when the action comes from such a
 * page; from any other Context the action does nothing.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.beifanli.compat.webview.PersistWebViewActivity;

import org.json.JSONObject;

@HyDefine(desc = "跳转到个人中心，保留当前页", log = "2019年12月26日", maintainer = "jun.wang")
@HyParamDefine(param = {
})
@HyResultDefine(resp = {
})
public class HybridActionSaveChatWindow implements HybridAction {

    @Override
    public void doAction(JSONObject params, WebView webView, Context context, final HybridActionCallback callback) {
        // The check is by type only, so a Context that wraps a PersistWebViewActivity, rather than
        // being one, is not matched.
        if (context instanceof PersistWebViewActivity) {
            ((PersistWebViewActivity) context).setupWindow();
        }
    }
}
