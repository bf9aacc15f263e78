/*
 * Unwinds the activity stack through ActivityStackManager, starting from this context, then
 * reports "ok" to the page.
 */
package com.valsaro.minebex.hybrid;

import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.minebex.actmgr.ActivityStackManager;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;

import org.json.JSONObject;

@HyDefine(log = "2018年5月17日", maintainer = "xiao.ming", desc = "关闭页面直到上一个markPage标记过的页面，没有找到就关闭所有页面")
@HyParamDefine(param = {})
@HyResultDefine(resp = {})
public class HybridActionCloseToMarkPage implements HybridAction {
    @Override
    public void doAction(JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        ActivityStackManager.finishActivityAndBelow(context);
        // The reply is sent right after the unwind request, whatever pages it closed.
        callback.actionDidFinish(null, "ok");
    }
}
