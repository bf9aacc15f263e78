/*
 * Opens a URL through UrlHandlerChain, here for a Weex dialog, and tells the web page when the
 * hosting activity resumes afterwards. The callback is stored, and the action registers as a
 * resume listener, only if the chain accepted the URL; onResume then answers and unregisters it. A
 * host that is not a listener, or a missing url, gives a failed error; a URL that no handler opens
 * gives an invalid-parameter error on url.
 */
package com.valsaro.minebex.hybrid;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.valsaro.android.hbhybrid.HybridAction;
import com.valsaro.android.hbhybrid.HybridActionCallback;
import com.valsaro.android.hbhybrid.HybridActionError;
import com.valsaro.android.hbhybrid.LifeCycle;
import com.valsaro.android.hbhybrid.LifeCycleListener;
import com.valsaro.minebex.annotation.HyDefine;
import com.valsaro.minebex.annotation.HyParamDefine;
import com.valsaro.minebex.annotation.HyResultDefine;
import com.valsaro.minebex.annotation.ParamsDefine;
import com.valsaro.minebex.utils.url.UrlHandlerChain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 打开Weex弹窗，页面恢复时回调
 */
@HyDefine(desc = "打开Weex弹窗", log = "2019年12月30日", maintainer = "dave.qian")
@HyParamDefine(param = {
        @ParamsDefine(desc = "弹窗渲染url", name = "url", type = "String", necessary = true),
})
@HyResultDefine(resp = {})
public class HybridActionOpenDialog implements HybridAction, LifeCycle.OnResumeListener {
    private HybridActionCallback callback;

    @Override
    public void doAction(JSONObject param, WebView webView, Context context, HybridActionCallback callback) {
        try {
            if (context instanceof LifeCycleListener) {
                // getString throws JSONException when url is missing, unlike optString, which
                // sends control to the catch below.
                String url = param.getString("url");
                if (UrlHandlerChain.getInstance().openUrl(url, context)) {
                    // Registration happens only after openUrl returns true, so a rejected URL
                    // leaves no listener behind.
                    this.callback = callback;
                    ((LifeCycleListener) context).addListener(this);
                } else {
                    callback.actionDidFinish(HybridActionError.getInvalidParamError("url"), null);
                }
            } else {
                callback.actionDidFinish(HybridActionError.getFailedError(), null);
            }

        } catch (JSONException e) {
            callback.actionDidFinish(HybridActionError.getFailedError(), null);
        }
    }

    @Override
    public void onResume(Activity activity) {
        // Null means doAction never registered, so resumes are ignored.
        if (callback != null) {
            // Casting null to HybridActionError picks the actionDidFinish overload that takes a
            // HybridActionError.
            callback.actionDidFinish((HybridActionError) null, null);
            if (activity instanceof LifeCycleListener) {
                ((LifeCycleListener) activity).removeListener(this);
            }
        }
    }
}
