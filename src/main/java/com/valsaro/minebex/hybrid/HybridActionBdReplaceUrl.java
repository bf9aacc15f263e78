/*
 * Replaces the current page: it hands the "url" param to UrlHandlerChain and, when a handler
 * accepts it, finishes the current activity and reports success. A url no handler accepts gets an
 * invalid "url" error and leaves the page open.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.utils.url.UrlHandlerChain;

import org.json.JSONObject;

/**
 * 关闭当前页面，重新打开目标页面
 */
@HyDefine(desc = "关闭当前页面，重新打开目标页面", maintainer = "", log = "")
@HyParamDefine(param = @ParamsDefine(name = "url", type = "String", desc = "", necessary = true))
@HyResultDefine(resp = {})
public class HybridActionBdReplaceUrl implements HybridAction {

    @Override
    public void doAction(final JSONObject params, WebView webView, Context context, HybridActionCallback callback) {
        try {
            // A missing url makes getString throw, and a null params throws too; both land in the
            // catch, which only prints the trace and makes no callback.
            final String url = params.getString("url");
            if (UrlHandlerChain.getInstance().openUrl(url, context)){
                // The current activity is finished only after the target was opened, so a failed
                // open never leaves the user without a page.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
                callback.actionDidFinish(null, null);
            } else{
                callback.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
